/*
 * Checks the JavaScript bridge in both directions. Scripts from ActionScript reach the web view
 * through callJS and evaluateJavascript. Page messages and results come back as status events that
 * carry the instance id. The handler registered as NativeBridge is taken from the shadow and
 * called directly.
 */
package com.zalvolio.richwebview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class JavaScriptTest extends ExtensionTestCase {

	@Test
	public void theBridgeCarriesScriptsToThePageAndMessagesToAir() throws Exception {
		int id = newWebView();
		MyWebView wv = webView(id);
		call("addJavascriptInterface", id);
		JsHandler handler = (JsHandler) shadowOf(wv).getJavascriptInterface("NativeBridge");

		call("callJS", id, "document.title = 'x';");
		assertEquals("document.title = 'x';", shadowOf(wv).getLastEvaluatedJavascript());

		handler.sendToAir("hello");
		assertEquals(id, lastEvent(ExConst.JS_TO_AIR).getInt("id"));
		assertEquals("hello", lastEvent(ExConst.JS_TO_AIR).getString("value"));

		// A second addJavascriptInterface keeps the same handler object and does not register a
		// new one.
		call("addJavascriptInterface", id);
		assertSame(handler, shadowOf(wv).getJavascriptInterface("NativeBridge"));
	}

	@Test
	public void evaluateJavascriptSendsTheResultWithTheId() throws Exception {
		int id = newWebView();
		MyWebView wv = webView(id);
		call("evaluateJavascript", id, "1 + 1");
		assertEquals("1 + 1", shadowOf(wv).getLastEvaluatedJavascript());

		// The test hands the script's result to the callback that evaluateJavascript registered;
		// that callback is what sends the event.
		shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
		assertEquals(id, lastEvent(ExConst.EVALUATE_JS).getInt("id"));
		assertEquals("2", lastEvent(ExConst.EVALUATE_JS).getString("value"));
	}

	@Test(expected = NullPointerException.class)
	public void callJSNeedsTheInterfaceFirst() {
		call("callJS", newWebView(), "1");
	}
}
