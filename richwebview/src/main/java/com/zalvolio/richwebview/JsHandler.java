package com.zalvolio.richwebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The object that the page sees as "NativeBridge": AIR runs scripts in the page through callJS,
 * and the page's bridge script sends strings to AIR through sendToAir.
 */
public class JsHandler {

	private Activity 	_activity;
	private MyWebView 	_webview;

	public JsHandler(Activity activity, MyWebView webview) {
		_activity = activity;
		_webview = webview;
	}

	// A WebView may only be used on the UI thread.
	public void callJS(final String script) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webview.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * The page can call this method only because of this annotation. WebView calls it on a
	 * background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void sendToAir(String value) {
		try {
			JSONObject json = new JSONObject();
			// The view id tells AIR which webview sent the string.
			json.put("id", _webview.getId());
			json.put("value", value);
			MyExtension.toDispatch(ExConst.JS_TO_AIR, json.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	private void toTrace(String value) {
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), value);
	}
}
