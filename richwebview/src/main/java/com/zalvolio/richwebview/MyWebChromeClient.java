/*
 * Answers the WebView's request for visited links with the URLs of its own webview's back/forward
 * list, in list order.
 */
package com.zalvolio.richwebview;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;

/**
 * The chrome client of one MyWebView. Its visited history is the webview's back/forward list.
 */
public class MyWebChromeClient extends WebChromeClient {

	private MyWebView _webview;

	public MyWebChromeClient(MyWebView webview, Activity activity) {
		super();
		_webview = webview;
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		// The copy is a snapshot, so its size and items stay consistent through the loop; with no
		// history the callback gets an empty array.
		WebBackForwardList list = _webview.copyBackForwardList();
		String[] urls = new String[list.getSize()];

		for (int i = 0; i < urls.length; i++)
			urls[i] = list.getItemAtIndex(i).getUrl();

		callback.onReceiveValue(urls);
	}
}
