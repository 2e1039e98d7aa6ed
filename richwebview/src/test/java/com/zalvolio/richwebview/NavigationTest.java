/*
 * Checks the navigation commands: loading a URL or raw data, posting a form, and walking the
 * history. Results are read from the Robolectric shadow of the instance's web view. loadData takes
 * its options as one JSON string, and copyBackForwardList returns a JSON array string of entries,
 * each with a url.
 */
package com.zalvolio.richwebview;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends ExtensionTestCase {

	@Test
	public void loadUrlIsWhatGetUrlGives() {
		int id = newWebView();
		call("loadUrl", id, "https://example.com/a");
		assertEquals("https://example.com/a", call("getUrl", id).getAsString());
	}

	@Test
	public void loadDataTakesItsOptionsAsJsonAndEmptyMeansDefault() {
		int id = newWebView();
		// All five keys are present; the empty historyUrl and mimeType reach the web view as null.
		call("loadData", id, "{\"baseUrl\":\"https://example.com/\",\"historyUrl\":\"\",\"mimeType\":\"\",\"data\":\"<b>hi</b>\",\"encoding\":\"utf-8\"}");

		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(id)).getLastLoadDataWithBaseURL();
		assertEquals("https://example.com/", loaded.baseUrl);
		assertEquals("<b>hi</b>", loaded.data);
		assertNull(loaded.mimeType);
		assertEquals("utf-8", loaded.encoding);
		assertNull(loaded.historyUrl);
	}

	@Test
	public void loadDataWithAMissingKeyLoadsNothing() {
		int id = newWebView();
		// Without the encoding key nothing is loaded, and no exception reaches the caller.
		call("loadData", id, "{\"baseUrl\":\"\",\"historyUrl\":\"\",\"mimeType\":\"\",\"data\":\"x\"}");
		assertNull(shadowOf(webView(id)).getLastLoadDataWithBaseURL());
	}

	@Test(expected = IllegalArgumentException.class)
	public void postUrlNeedsItsBodyInBase64() {
		// "a=1&b=2" is not Base64, so decoding the body fails and the call throws
		// IllegalArgumentException.
		call("postUrl", newWebView(), "https://example.com/form", "a=1&b=2");
	}

	@Test
	public void historyIsListedAndWalked() throws Exception {
		int id = newWebView();
		ShadowWebView shadow = shadowOf(webView(id));
		// After two pushed entries the current one is the last, so going back is possible and
		// going forward is not.
		shadow.pushEntryToHistory("https://example.com/1");
		shadow.pushEntryToHistory("https://example.com/2");

		JSONArray list = new JSONArray(call("copyBackForwardList", id).getAsString());
		assertEquals(2, list.length());
		assertEquals("https://example.com/2", list.getJSONObject(1).getString("url"));

		assertTrue(call("canGoBack", id).getAsBool());
		assertFalse(call("canGoForward", id).getAsBool());
		call("goBack", id);
		call("goForward", id);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
	}
}
