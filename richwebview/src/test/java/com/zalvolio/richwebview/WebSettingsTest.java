/*
 * Checks the WebSettings_ commands, which set and read a web view's settings by instance id. Plain
 * settings read back as they were set. Cache modes and mixed content modes travel as integer codes
 * that map both ways, so the code read back is the one sent. Unknown codes fall back to a default.
 */
package com.zalvolio.richwebview;

import android.webkit.WebSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WebSettingsTest extends ExtensionTestCase {

	@Test
	public void eachKindOfSettingReadsBackAsSet() {
		int id = newWebView();
		call("WebSettings_setJavaScriptEnabled", id, true);
		assertTrue(call("WebSettings_getJavaScriptEnabled", id).getAsBool());
		call("WebSettings_setTextZoom", id, 175);
		assertEquals(175, call("WebSettings_getTextZoom", id).getAsInt());
		call("WebSettings_setUserAgentString", id, "RichWebView/1");
		assertEquals("RichWebView/1", call("WebSettings_getUserAgentString", id).getAsString());
		// Left unset, support for multiple windows reads false.
		assertFalse(call("WebSettings_getSupportMultipleWindows", id).getAsBool());
	}

	@Test
	public void geolocationIsReadFromTheWebView() {
		int id = newWebView();
		// Geolocation reads true on a new instance; once it is turned off, it reads false.
		assertTrue(call("WebSettings_getGeolocationEnabled", id).getAsBool());
		call("WebSettings_setGeolocationEnabled", id, false);
		assertFalse(call("WebSettings_getGeolocationEnabled", id).getAsBool());
	}

	@Test
	public void cacheModeMapsBothWays() {
		int id = newWebView();
		// The codes are -1 DEFAULT, 0 NORMAL, 1 CACHE_ELSE_NETWORK, 2 NO_CACHE and 3 CACHE_ONLY;
		// the getter turns the Android mode back into the same code.
		int[][] cases = {{1, WebSettings.LOAD_CACHE_ELSE_NETWORK}, {2, WebSettings.LOAD_NO_CACHE}, {3, WebSettings.LOAD_CACHE_ONLY}, {0, WebSettings.LOAD_NORMAL}, {-1, WebSettings.LOAD_DEFAULT}};
		for (int[] c : cases) {
			call("WebSettings_setCacheMode", id, c[0]);
			assertEquals(c[1], webView(id).getSettings().getCacheMode());
			assertEquals(c[0], call("WebSettings_getCacheMode", id).getAsInt());
		}
		call("WebSettings_setCacheMode", id, 2);
		// The unknown code 7 sets LOAD_DEFAULT, replacing the NO_CACHE just set, and reads back as
		// -1.
		call("WebSettings_setCacheMode", id, 7);
		assertEquals(WebSettings.LOAD_DEFAULT, webView(id).getSettings().getCacheMode());
		assertEquals(-1, call("WebSettings_getCacheMode", id).getAsInt());
	}

	@Test
	public void mixedContentModeMapsBothWays() {
		int id = newWebView();
		// The codes are 0 ALWAYS_ALLOW, 1 NEVER_ALLOW and 2 COMPATIBILITY_MODE, each reading back
		// as sent.
		int[][] cases = {{1, WebSettings.MIXED_CONTENT_NEVER_ALLOW}, {2, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE}, {0, WebSettings.MIXED_CONTENT_ALWAYS_ALLOW}, {1, WebSettings.MIXED_CONTENT_NEVER_ALLOW}};
		for (int[] c : cases) {
			call("WebSettings_setMixedContentMode", id, c[0]);
			assertEquals(c[1], webView(id).getSettings().getMixedContentMode());
			assertEquals(c[0], call("WebSettings_getMixedContentMode", id).getAsInt());
		}
		// The unknown code 5 gives ALWAYS_ALLOW rather than keeping the NEVER_ALLOW from the last
		// case.
		call("WebSettings_setMixedContentMode", id, 5);
		assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, webView(id).getSettings().getMixedContentMode());
	}
}
