package com.zalvolio.richwebview;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A WebView that keeps what the extension hangs on one instance: its bridge script, its clients,
 * its JavaScript handler and the flags that AIR sets on it.
 */
public class MyWebView extends WebView {

	private String 				_bridgeJs;
	private MyWebViewClient 	_client_webview;
	private MyWebChromeClient 	_client_chrome;
	private JsHandler 			_jsHandler;
	/**
	 * This is off by default, so no scroll events reach AIR until listenToScrollingEvent(true) is
	 * called.
	 */
	private boolean 			_isListeningToScrollingEvent = false;
	// WebSettings enables geolocation by default, so the flag starts the same way.
	private boolean 			_geolocationEnabled = true;

	public MyWebView(Activity activity) {
		super(activity);
	}

	public void setBridgeJs(String bridgeJs) {
		_bridgeJs = bridgeJs;
	}

	// MyWebViewClient.injectJS decodes this with atob inside the page. No script gives "".
	public String getBridgeJsBase64() {
		String js = _bridgeJs == null ? "" : _bridgeJs;
		// UTF-8 then Base64 with NO_WRAP gives a single line with no breaks; for example, "hi"
		// becomes "aGk=".
		return Base64.encodeToString(js.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public void setClient_webview(MyWebViewClient client) {
		_client_webview = client;
		setWebViewClient(client);
	}

	public MyWebViewClient getClient_webview() {
		return _client_webview;
	}

	public void setClient_chrome(MyWebChromeClient client) {
		_client_chrome = client;
		setWebChromeClient(client);
	}

	public MyWebChromeClient getClient_chrome() {
		return _client_chrome;
	}

	public void set_jsHandler(Activity activity, MyWebView webview) {
		_jsHandler = new JsHandler(activity, webview);
	}

	public JsHandler get_jsHandler() {
		return _jsHandler;
	}

	public void listenToScrollingEvent(boolean enabled) {
		_isListeningToScrollingEvent = enabled;
	}

	public void setGeolocationEnabled(boolean enabled) {
		_geolocationEnabled = enabled;
	}

	public boolean getGeolocationEnabled() {
		return _geolocationEnabled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the view's own scroll handling happens even when no event
		// is sent.
		super.onScrollChanged(l, t, oldl, oldt);

		if (!_isListeningToScrollingEvent)
			return;

		try {
			JSONObject json = new JSONObject();
			json.put("id", getId());
			json.put("x", l);
			// l and t are the new scroll offsets in pixels. The old offsets are not sent.
			json.put("y", t);
			MyExtension.toDispatch(ExConst.SCROLL_CHANGED, json.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	private void toTrace(String value) {
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), value);
	}
}
