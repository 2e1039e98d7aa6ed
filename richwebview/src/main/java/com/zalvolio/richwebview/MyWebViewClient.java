/*
 * Turns WebView callbacks into JSON events holding the owning view's id plus a url or error text,
 * and sends them through MyExtension.toDispatch. After each page finishes, it injects a bridge
 * script into that page. While listening is on, each navigation is held back: its url is stored
 * and a PAGE_STARTING event is sent. continueLoadingTheURL then sets a one-shot pass and reloads
 * the stored url. The next override check consumes that pass and lets the load go ahead.
 */
package com.zalvolio.richwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class MyWebViewClient extends WebViewClient{

	/**
	 * Owning view: its getId fills every event's id, and it supplies the bridge script and
	 * performs the loads.
	 */
	private MyWebView 		_webview;
	private boolean 		_isListeningToPageStartingEvent = false;
	/**
	 * One-shot pass set by continueLoadingTheURL. It is cleared by the next shouldOverride check
	 * or by onPageStarted.
	 */
	private boolean 		_shouldContinueLoadingTheURL = false;
	private String 			_urlToBeLoaded;

	public MyWebViewClient(MyWebView webview) {
		super();
		_webview = webview;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);

		// JSON or dispatch failures are caught and traced, so the callback does not throw back
		// into the WebView.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", _webview.getId());
			jsonObject.put("error", error.toString());
			MyExtension.toDispatch(ExConst.ERROR_SSL, jsonObject.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", _webview.getId());
			jsonObject.put("error", error.toString());
			MyExtension.toDispatch(ExConst.ERROR, jsonObject.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Clearing it here limits a granted pass to the time before the next page begins loading,
		// even if no override check used it.
		_shouldContinueLoadingTheURL = false;
		super.onPageStarted(view, url, favicon);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", _webview.getId());
			jsonObject.put("url", url);
			MyExtension.toDispatch(ExConst.PAGE_STARTED, jsonObject.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The script load is requested before PAGE_FINISHED is dispatched.
		injectJS();
		super.onPageFinished(view, url);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", _webview.getId());
			jsonObject.put("url", url);
			MyExtension.toDispatch(ExConst.PAGE_FINISHED, jsonObject.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}
	}

	private boolean shouldOverride(String url) {
		toTrace("shouldOverrideUrlLoading");
		toTrace("shouldOverrideUrlLoading, _isListeningToPageStartingEvent: "+_isListeningToPageStartingEvent);
		toTrace("shouldOverrideUrlLoading, _shouldContinueLoadingTheURL: "+_shouldContinueLoadingTheURL);

		// With listening off, every navigation proceeds and no PAGE_STARTING event is sent.
		if(_isListeningToPageStartingEvent == false){
			return false;
		}

		// if we are at the stage of listening to and we need to continue loading something let it be.
		if(_shouldContinueLoadingTheURL)
		{
			_shouldContinueLoadingTheURL = false;
			return false;
		}

		// Stored for continueLoadingTheURL. A later held navigation overwrites it, so only the
		// most recent one can be continued.
		_urlToBeLoaded = url;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", _webview.getId());
			jsonObject.put("url", _urlToBeLoaded);
			MyExtension.toDispatch(ExConst.PAGE_STARTING, jsonObject.toString());
		} catch (Exception e) {
			toTrace(e.getMessage());
		}

		// Returning true cancels this navigation. It loads only if continueLoadingTheURL is
		// called.
		return true;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Both overloads route through shouldOverride, so the behaviour is the same on old and new
		// API levels.
		return shouldOverride(request.getUrl().toString());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return shouldOverride(url);
	}

	private void injectJS(){
		toTrace("injectJS... BEGIN");

		// Builds a javascript: URL running an immediately invoked function. It decodes the base64
		// bridge script with window.atob and appends it as a script element to the document head.
		String myJS = "javascript:(function() {"+
				"var parent = document.getElementsByTagName('head').item(0);"+
				"var script = document.createElement('script');"+
				"script.type = 'text/javascript';"+
				"script.innerHTML = window.atob('"+ _webview.getBridgeJsBase64() +"');"+
				"parent.appendChild(script)"+
				"})()";

		try {
			_webview.loadUrl(myJS);
		}catch (Exception e){
			toTrace(e.getMessage());
		}

		toTrace("injectJS... END");
	}

	public void set_isListeningToPageStartingEvent(boolean b){
		toTrace("set_isListeningToPageStartingEvent: "+b);
		_isListeningToPageStartingEvent = b;
	}

	/**
	 * Example: with listening on, a link to U is held and U is stored. This call sets the pass and
	 * loads U. The check for U then clears the pass and returns false, so U loads.
	 */
	public void continueLoadingTheURL(){
		_shouldContinueLoadingTheURL = true;
		_webview.loadUrl(_urlToBeLoaded);
	}

	private void toTrace(String value) {
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), value);
	}
}
