/*
 * Checks the page client's events. Page start, page finish and load errors reach ActionScript as
 * status events. The bridge script given at creation is injected after each finished page.
 * Navigations can be held until ActionScript allows them. The test calls MyWebViewClient's
 * callbacks itself, with hand-made requests and errors. A true result from
 * shouldOverrideUrlLoading means the web view does not load that URL itself.
 */
package com.zalvolio.richwebview;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// No page runs under Robolectric: the test plays the engine's part by calling the client.
public class PageEventsTest extends ExtensionTestCase {

	@Test
	public void pageStartAndFinishReachAirAfterTheBridgeIsInjected() throws Exception {
		// The non-ASCII character makes the check cover the UTF-8 step: the script is encoded as
		// UTF-8 bytes, then as Base64 with no line wraps, and decoded in the page by window.atob.
		String bridge = "NativeBridge.sendToAir('é');";
		int id = newWebView(0, 0, 300, 200, bridge);
		MyWebView wv = webView(id);
		call("loadUrl", id, "https://example.com/");

		wv.getClient_webview().onPageStarted(wv, "https://example.com/", null);
		wv.getClient_webview().onPageFinished(wv, "https://example.com/");

		assertEquals("https://example.com/", lastEvent(ExConst.PAGE_STARTED).getString("url"));
		assertEquals(id, lastEvent(ExConst.PAGE_FINISHED).getInt("id"));
		// The injection is the last URL loaded: a javascript: URL that wraps the Base64 of the
		// script.
		String injected = shadowOf(wv).getLastLoadedUrl();
		assertTrue(injected.startsWith("javascript:"));
		String base64 = Base64.encodeToString(bridge.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		assertTrue(injected.contains("window.atob('" + base64 + "')"));
	}

	@Test
	public void noBridgeScriptInjectsAnEmptyOne() {
		// A null script is injected as the Base64 of no bytes, an empty atob argument.
		int id = newWebView(0, 0, 300, 200, null);
		MyWebView wv = webView(id);
		wv.getClient_webview().onPageFinished(wv, "https://example.com/");
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("window.atob('')"));
	}

	@Test
	public void aLoadErrorReachesAir() throws Exception {
		int id = newWebView();
		MyWebView wv = webView(id);
		wv.getClient_webview().onReceivedError(wv, request("https://example.com/missing"), new WebResourceError() {
			@Override
			public int getErrorCode() {
				return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
			}

			@Override
			public CharSequence getDescription() {
				return "host lookup";
			}
		});
		assertEquals(id, lastEvent(ExConst.ERROR).getInt("id"));
	}

	@Test
	public void pageStartingHoldsANavigationUntilAirLetsThatUrlThroughOnce() throws Exception {
		int id = newWebView();
		MyWebView wv = webView(id);
		MyWebViewClient client = wv.getClient_webview();
		String url = "https://example.com/next";

		// Not listening yet, so false lets the web view load the URL.
		assertFalse(client.shouldOverrideUrlLoading(wv, request(url)));

		call("listenToPageStartingEvent", id, true);
		// While listening, the navigation is held (true) and a PAGE_STARTING event carrying its
		// url goes to ActionScript.
		assertTrue(client.shouldOverrideUrlLoading(wv, request(url)));
		assertEquals(url, lastEvent(ExConst.PAGE_STARTING).getString("url"));

		// false drops the held URL without loading it; true loads it, as getUrl then shows.
		call("continueLoadingTheURL", id, false);
		assertEquals(null, wv.getUrl());
		call("continueLoadingTheURL", id, true);
		assertEquals(url, wv.getUrl());
		// The pass works once. The first repeat of that URL goes through without an event. The
		// next repeat is held again and sends a second PAGE_STARTING event, two in all.
		assertFalse(client.shouldOverrideUrlLoading(wv, request(url)));
		assertTrue(client.shouldOverrideUrlLoading(wv, request(url)));
		assertEquals(2, events(ExConst.PAGE_STARTING).size());
	}

	@Test
	public void aPassLeftUnusedEndsWhenAPageStarts() {
		int id = newWebView();
		MyWebView wv = webView(id);
		call("listenToPageStartingEvent", id, true);
		// The String overload of shouldOverrideUrlLoading holds navigations in the same way.
		wv.getClient_webview().shouldOverrideUrlLoading(wv, "https://example.com/held");
		call("continueLoadingTheURL", id, true);

		// onPageStarted clears the pass left unused, so the next navigation is held again.
		wv.getClient_webview().onPageStarted(wv, "https://example.com/held", null);
		assertTrue(wv.getClient_webview().shouldOverrideUrlLoading(wv, "https://example.com/other"));
	}

	private static WebResourceRequest request(final String url) {
		// A main-frame GET with no redirect, no gesture and null headers; only the url differs
		// from one call to the next.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return null;
			}
		};
	}
}
