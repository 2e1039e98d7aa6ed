/*
 * Routes commands from an AIR application to Android web views, cookie storage, the web view
 * database and Chrome custom tabs. call reads a command name from args[0], turns it into a
 * commands constant and passes the remaining args, converted through Conversions, to a handler.
 * Each web view is addressed by an integer id that indexes three parallel lists: one for the view,
 * one for its FrameLayout and one for its LayoutParams. So initAne must run before
 * initNewInstance, and initNewInstance before any command that takes that id. Plain results go
 * back as the FREObject that call returns, while results the platform delivers later (JavaScript
 * values, cookie changes, screenshots, touches, keyboard changes) are sent as events through
 * MyExtension.toDispatch. The custom tab helper lives in one field that initEmbeddedBrowser fills
 * and disposeEmbeddedBrowser clears, and the bind, unbind and open commands use it in between.
 */
package com.zalvolio.richwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvolio.Conversions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "ConstantConditions", "unused", "StringBufferReplaceableByString"})
public class AirCommand implements FREFunction {
	// isDialogCalled turns true once the demo dialog has been shown, and isDialogClicked turns
	// true once its OK button has been pressed.
	private boolean isDialogCalled = false, isDialogClicked = false;
	// Replaced with context.getActivity() at the start of every call, so handlers, and the
	// callbacks and tasks they create, use the activity of the most recent command.
	private Activity _activity;

	// Holds every web view created since the last initAne, in creation order; a view's position in
	// this list is the id handed back to AIR. Entries are only appended, never removed, so ids
	// stay stable after closeWebView.
	private ArrayList<MyWebView> _webviewList;
	// Parent FrameLayout of each web view, at the same index as the view in _webviewList.
	// initNewInstance appends to all three lists together, so one id finds all three entries.
	private ArrayList<FrameLayout> _framelayoutList;
	// Size and margins of each FrameLayout, at the same index; setPosition edits these objects in
	// place and applies them again.
	private ArrayList<FrameLayout.LayoutParams> _layoutParamsList;

	// Null until initEmbeddedBrowser runs, and null again after disposeEmbeddedBrowser.
	// openEmbeddedBrowser returns false while it is null, and the bind, unbind and dispose
	// commands expect it to be set.
	private CustomTabActivityHelper mCustomTabActivityHelper;

	// Each constant name is the exact, case-sensitive string that AIR passes in args[0].
	// commands.valueOf in call throws IllegalArgumentException for any other string, so renaming a
	// constant also changes what AIR must send.
	private enum commands {isTestVersion, initAne, initNewInstance, closeWebView, hideWebView, setPosition, listenToTouchEvents, listenToPageStartingEvent, continueLoadingTheURL, listenToScrollingEvent, callJS, addView,
		addJavascriptInterface, canGoBack, canGoBackOrForward, canGoForward, clearCache, clearFormData, clearHistory, clearSslPreferences, copyBackForwardList, createPrintDocumentAdapter, destroy,
		evaluateJavascript, flingScroll, getContentHeight, getFavicon, getOriginalUrl, getProgress, getRendererPriorityWaivedWhenNotVisible, getRendererRequestedPriority, getTitle, getUrl, goBack,
		goBackOrForward, goForward, invokeZoomPicker, isPrivateBrowsingEnabled, loadData, loadUrl, stopLoad, onPause, onResume, pageDown, pageUp, pauseTimers, resumeTimers, postUrl, reload, stopLoading,
		requestFocus, saveWebArchive, setBackgroundColor, setInitialScale, setNetworkAvailable, setOverScrollMode, setRendererPriorityPolicy, setScrollBarStyle, zoomBy, zoomIn, zoomOut, getScrollX,
		getScrollY, scrollBy, scrollTo, takeScreenshot, showSoftKeyboard, setSoftInputMode, enableSlowWholeDocumentDraw, getSafeBrowsingPrivacyPolicyUrl, setSafeBrowsingWhitelist, startSafeBrowsing,
		setWebContentsDebuggingEnabled, moveTaskToBack, WebSettings_getAllowContentAccess, WebSettings_setAllowContentAccess, WebSettings_getAllowFileAccess, WebSettings_setAllowFileAccess,
		WebSettings_getAllowFileAccessFromFileURLs, WebSettings_setAllowFileAccessFromFileURLs, WebSettings_getAllowUniversalAccessFromFileURLs, WebSettings_setAllowUniversalAccessFromFileURLs,
		WebSettings_getBlockNetworkImage, WebSettings_setBlockNetworkImage, WebSettings_getBlockNetworkLoads, WebSettings_setBlockNetworkLoads, WebSettings_getBuiltInZoomControls,
		WebSettings_setBuiltInZoomControls, WebSettings_getCacheMode, WebSettings_setCacheMode, WebSettings_setAppCacheEnabled, WebSettings_setAppCachePath, WebSettings_getCursiveFontFamily,
		WebSettings_setCursiveFontFamily, WebSettings_getFantasyFontFamily, WebSettings_setFantasyFontFamily, WebSettings_getFixedFontFamily, WebSettings_setFixedFontFamily, WebSettings_getSansSerifFontFamily,
		WebSettings_setSansSerifFontFamily, WebSettings_getSerifFontFamily, WebSettings_setSerifFontFamily, WebSettings_getStandardFontFamily, WebSettings_setStandardFontFamily, WebSettings_getDatabaseEnabled,
		WebSettings_setDatabaseEnabled, WebSettings_getDefaultFixedFontSize, WebSettings_setDefaultFixedFontSize, WebSettings_getDefaultFontSize, WebSettings_setDefaultFontSize, WebSettings_getDefaultTextEncodingName,
		WebSettings_setDefaultTextEncodingName, WebSettings_getDefaultUserAgent, WebSettings_getUserAgentString, WebSettings_setUserAgentString, WebSettings_getDisplayZoomControls, WebSettings_setDisplayZoomControls,
		WebSettings_getDomStorageEnabled, WebSettings_setDomStorageEnabled, WebSettings_getJavaScriptEnabled, WebSettings_setJavaScriptEnabled, WebSettings_getLoadWithOverviewMode, WebSettings_setLoadWithOverviewMode,
		WebSettings_getLoadsImagesAutomatically, WebSettings_setLoadsImagesAutomatically, WebSettings_getMediaPlaybackRequiresUserGesture, WebSettings_setMediaPlaybackRequiresUserGesture, WebSettings_getMinimumFontSize,
		WebSettings_setMinimumFontSize, WebSettings_getMinimumLogicalFontSize, WebSettings_setMinimumLogicalFontSize, WebSettings_getMixedContentMode, WebSettings_setMixedContentMode, WebSettings_getOffscreenPreRaster,
		WebSettings_setOffscreenPreRaster, WebSettings_getSafeBrowsingEnabled, WebSettings_setSafeBrowsingEnabled, WebSettings_getSaveFormData, WebSettings_setSaveFormData, WebSettings_getTextZoom, WebSettings_setTextZoom,
		WebSettings_getUseWideViewPort, WebSettings_setUseWideViewPort, WebSettings_setGeolocationEnabled, WebSettings_getGeolocationEnabled, WebSettings_getSupportZoom, WebSettings_setSupportZoom, WebSettings_getSupportMultipleWindows,
		WebChromeClient_getDefaultVideoPoster, WebChromeClient_getVisitedHistory, CookieManager_getAcceptCookie, CookieManager_setAcceptCookie, CookieManager_getAcceptThirdPartyCookies, CookieManager_setAcceptThirdPartyCookies,
		CookieManager_getAllowFileSchemeCookies, CookieManager_setAllowFileSchemeCookies, CookieManager_flush, CookieManager_getCookie, CookieManager_setCookie, CookieManager_hasCookies, CookieManager_removeAllCookies,
		CookieManager_removeSessionCookies, isEmbeddedBrowserSupported, initEmbeddedBrowser, disposeEmbeddedBrowser, bindEmbeddedBrowserService, unbindEmbeddedBrowserService, openEmbeddedBrowser, WebViewDatabase_clearFormData,
		WebViewDatabase_clearHttpAuthUsernamePassword, WebViewDatabase_getHttpAuthUsernamePassword, WebViewDatabase_hasFormData, WebViewDatabase_hasHttpAuthUsernamePassword, WebViewDatabase_setHttpAuthUsernamePassword}

	private void setDataDirectorySuffix(String suffix) {
	}

	// Shows the demo notice only when no demo extension is present and this extension's name is
	// not registered; if either check passes, the method returns before any dialog is built.
	private void showTestVersionDialog() {
		if (com.zalvolio.dependency.overrideAir.MyExtension.hasAnyDemoAne())
			return;

		if (com.zalvolio.dependency.overrideAir.MyExtension.isAneRegistered(ExConst.ANE_NAME))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle("DEMO ANE!");
		builder.setMessage("The library '" + ExConst.ANE_NAME + "' is not registered!");
		// Back presses and taps outside the dialog cannot dismiss it, so the OK button is the only
		// way to close it.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isDialogClicked = true;
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		isDialogCalled = true;
	}

	// Reads the command name from args[0] and the command's own arguments from args[1] on, and
	// returns null for every command that has no value to give back. An unknown name makes valueOf
	// throw, and an id with no web view behind it makes the list lookups throw
	// IndexOutOfBoundsException; neither is caught here, so the exception leaves call.
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String action = Conversions.AirToJava_String(args[0]);
		// Refreshed on every command, so dialogs, views and system services use the activity that
		// is current when AIR calls in.
		_activity = context.getActivity();

		switch (commands.valueOf(action)) {
			case isTestVersion:
				showTestVersionDialog();
				break;

			// Creates new empty lists, which drops any web views tracked so far, and registers a
			// keyboard layout listener. Each further initAne call adds one more listener to the
			// decor view.
			case initAne:
				_webviewList = new ArrayList<>();
				_framelayoutList = new ArrayList<>();
				_layoutParamsList = new ArrayList<>();
				findOutIfKeyboardIsVisible();
				break;

			case initNewInstance:
				// Arguments are x, y, width, height and the injection string, in that order; the
				// new id goes back to AIR as an integer.
				return Conversions.JavaToAir_Integer(initNewInstance(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]),Conversions.AirToJava_Integer(args[4]),Conversions.AirToJava_String(args[5])));

			case closeWebView:
				closeWebView(Conversions.AirToJava_Integer(args[1]));
				break;

			case hideWebView:
				hideWebView(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case setPosition:
				setPosition(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]),Conversions.AirToJava_Integer(args[4]),Conversions.AirToJava_Integer(args[5]));
				break;

			case listenToTouchEvents:
				listenToTouchEvents(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case listenToPageStartingEvent:
				// Switches page-start reporting on or off on the web view client that
				// initNewInstance attached to this view.
				find_wv(Conversions.AirToJava_Integer(args[1])).getClient_webview().set_isListeningToPageStartingEvent(Conversions.AirToJava_Boolean(args[2]));
				break;

			case continueLoadingTheURL:
				// continueLoadingTheURL is called on the client only when args[2] is true; false
				// does nothing here.
				if(Conversions.AirToJava_Boolean(args[2]))
					find_wv(Conversions.AirToJava_Integer(args[1])).getClient_webview().continueLoadingTheURL();
				break;

			case listenToScrollingEvent:
				listenToScrollingEvent(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case callJS:
				callJS(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case addView:
				addView(Conversions.AirToJava_Integer(args[1]));
				break;

			case addJavascriptInterface:
				addJavascriptInterface(Conversions.AirToJava_Integer(args[1]));
				break;

			case canGoBack:
				return Conversions.JavaToAir_Boolean(canGoBack(Conversions.AirToJava_Integer(args[1])));

			case canGoBackOrForward:
				return Conversions.JavaToAir_Boolean(canGoBackOrForward(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2])));

			case canGoForward:
				return Conversions.JavaToAir_Boolean(canGoForward(Conversions.AirToJava_Integer(args[1])));

			case clearCache:
				clearCache(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case clearFormData:
				clearFormData(Conversions.AirToJava_Integer(args[1]));
				break;

			case clearHistory:
				clearHistory(Conversions.AirToJava_Integer(args[1]));
				break;

			case clearSslPreferences:
				clearSslPreferences(Conversions.AirToJava_Integer(args[1]));
				break;

			case copyBackForwardList:
				return Conversions.JavaToAir_String(copyBackForwardList(Conversions.AirToJava_Integer(args[1])));

			case createPrintDocumentAdapter:
				createPrintDocumentAdapter(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case destroy:
				// Only destroys the view; unlike closeWebView, it leaves the key listener in place
				// and the view inside its FrameLayout.
				find_wv(Conversions.AirToJava_Integer(args[1])).destroy();
				break;

			case enableSlowWholeDocumentDraw:
				// enableSlowWholeDocumentDraw is static and takes no id; below Lollipop the
				// command does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					MyWebView.enableSlowWholeDocumentDraw();
				}
				break;

			case evaluateJavascript:
				evaluateJavascript(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case flingScroll:
				flingScroll(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]));
				break;

			case getContentHeight:
				return Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getContentHeight());

			case getFavicon:
				return Conversions.JavaToAir_Bitmap(getFavicon(Conversions.AirToJava_Integer(args[1])));

			case getOriginalUrl:
				return Conversions.JavaToAir_String(getOriginalUrl(Conversions.AirToJava_Integer(args[1])));

			case getProgress:
				return Conversions.JavaToAir_Integer(getProgress(Conversions.AirToJava_Integer(args[1])));

			case getRendererPriorityWaivedWhenNotVisible:
				return Conversions.JavaToAir_Boolean(getRendererPriorityWaivedWhenNotVisible(Conversions.AirToJava_Integer(args[1])));

			case getRendererRequestedPriority:
				return Conversions.JavaToAir_Integer(getRendererRequestedPriority(Conversions.AirToJava_Integer(args[1])));

			case getSafeBrowsingPrivacyPolicyUrl:
				return Conversions.JavaToAir_String(getSafeBrowsingPrivacyPolicyUrl());

			case getTitle:
				return Conversions.JavaToAir_String(getTitle(Conversions.AirToJava_Integer(args[1])));

			case getUrl:
				return Conversions.JavaToAir_String(getUrl(Conversions.AirToJava_Integer(args[1])));

			case goBack:
				find_wv(Conversions.AirToJava_Integer(args[1])).goBack();
				break;

			case goBackOrForward:
				// Positive steps move forward and negative steps move back through the history
				// list, e.g. -2 goes back two pages.
				find_wv(Conversions.AirToJava_Integer(args[1])).goBackOrForward(Conversions.AirToJava_Integer(args[2]));
				break;

			case goForward:
				find_wv(Conversions.AirToJava_Integer(args[1])).goForward();
				break;

			case invokeZoomPicker:
				find_wv(Conversions.AirToJava_Integer(args[1])).invokeZoomPicker();
				break;

			case isPrivateBrowsingEnabled:
				return Conversions.JavaToAir_Boolean(find_wv(Conversions.AirToJava_Integer(args[1])).isPrivateBrowsingEnabled());

			case loadData:
				loadData(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case loadUrl:
				loadUrl(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case stopLoad:
				stopLoad(Conversions.AirToJava_Integer(args[1]));
				break;

			case onPause:
				onPause(Conversions.AirToJava_Integer(args[1]));
				break;

			case onResume:
				onResume(Conversions.AirToJava_Integer(args[1]));
				break;

			case pageDown:
				pageDown(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case pageUp:
				pageUp(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case pauseTimers:
				pauseTimers(Conversions.AirToJava_Integer(args[1]));
				break;

			case resumeTimers:
				resumeTimers(Conversions.AirToJava_Integer(args[1]));
				break;

			case postUrl:
				postUrl(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]),Conversions.AirToJava_String(args[3]));
				break;

			case stopLoading:
				find_wv(Conversions.AirToJava_Integer(args[1])).stopLoading();
				break;

			case reload:
				reload(Conversions.AirToJava_Integer(args[1]));
				break;

			case requestFocus:
				return Conversions.JavaToAir_Boolean(requestFocus(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2])));

			case saveWebArchive:
				saveWebArchive(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]),Conversions.AirToJava_Boolean(args[3]));
				break;

			case setBackgroundColor:
				setBackgroundColor(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case setInitialScale:
				setInitialScale(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case setNetworkAvailable:
				setNetworkAvailable(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case setOverScrollMode:
				setOverScrollMode(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case setRendererPriorityPolicy:
				setRendererPriorityPolicy(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Boolean(args[3]));
				break;

			case setSafeBrowsingWhitelist:
				// args[1] is an AIR array of host strings, converted to an ArrayList before it
				// reaches the platform call.
				setSafeBrowsingWhitelist(Conversions.AirToJava_Array_Type_String(args[1]));
				break;

			case startSafeBrowsing:
				startSafeBrowsing();
				break;

			case setScrollBarStyle:
				setScrollBarStyle(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case setWebContentsDebuggingEnabled:
				setWebContentsDebuggingEnabled(Conversions.AirToJava_Boolean(args[1]));
				break;

			case zoomBy:
				zoomBy(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Double(args[2]));
				break;

			case zoomIn:
				return Conversions.JavaToAir_Boolean(zoomIn(Conversions.AirToJava_Integer(args[1])));

			case zoomOut:
				return Conversions.JavaToAir_Boolean(zoomOut(Conversions.AirToJava_Integer(args[1])));

			case getScrollX:
				return Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getScrollX());

			case getScrollY:
				return Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getScrollY());

			case scrollBy:
				find_wv(Conversions.AirToJava_Integer(args[1])).scrollBy(Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]));
				break;

			case scrollTo:
				find_wv(Conversions.AirToJava_Integer(args[1])).scrollTo(Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]));
				break;

			case takeScreenshot:
				// Runs as an AsyncTask, so call returns null at once; the image path arrives later
				// in a SCREENSHOT event.
				new TakeAshot(Conversions.AirToJava_Integer(args[1])).execute();
				break;

			case moveTaskToBack:
				// With true, the task moves to the back whatever activity is on top, not only when
				// the root activity is; the platform's boolean result goes back to AIR.
				return Conversions.JavaToAir_Boolean(_activity.moveTaskToBack(true));

			case showSoftKeyboard:
				showSoftKeyboard(Conversions.AirToJava_Boolean(args[1]));
				break;

			case setSoftInputMode:
				setSoftInputMode();
				break;

			case WebSettings_getAllowContentAccess:
				return Conversions.JavaToAir_Boolean(WebSettings_getAllowContentAccess(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setAllowContentAccess:
				WebSettings_setAllowContentAccess(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getAllowFileAccess:
				return Conversions.JavaToAir_Boolean(WebSettings_getAllowFileAccess(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setAllowFileAccess:
				WebSettings_setAllowFileAccess(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getAllowFileAccessFromFileURLs:
				return Conversions.JavaToAir_Boolean(WebSettings_getAllowFileAccessFromFileURLs(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setAllowFileAccessFromFileURLs:
				WebSettings_setAllowFileAccessFromFileURLs(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getAllowUniversalAccessFromFileURLs:
				return Conversions.JavaToAir_Boolean(WebSettings_getAllowUniversalAccessFromFileURLs(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setAllowUniversalAccessFromFileURLs:
				WebSettings_setAllowUniversalAccessFromFileURLs(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getBlockNetworkImage:
				return Conversions.JavaToAir_Boolean(WebSettings_getBlockNetworkImage(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setBlockNetworkImage:
				WebSettings_setBlockNetworkImage(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getBlockNetworkLoads:
				return Conversions.JavaToAir_Boolean(WebSettings_getBlockNetworkLoads(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setBlockNetworkLoads:
				WebSettings_setBlockNetworkLoads(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getBuiltInZoomControls:
				return Conversions.JavaToAir_Boolean(WebSettings_getBuiltInZoomControls(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setBuiltInZoomControls:
				WebSettings_setBuiltInZoomControls(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getCacheMode:
				return Conversions.JavaToAir_Integer(WebSettings_getCacheMode(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setCacheMode:
				WebSettings_setCacheMode(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_setAppCacheEnabled:
				WebSettings_setAppCacheEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_setAppCachePath:
				WebSettings_setAppCachePath(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getSansSerifFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getSansSerifFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setSansSerifFontFamily:
				WebSettings_setSansSerifFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getSerifFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getSerifFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setSerifFontFamily:
				WebSettings_setSerifFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getStandardFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getStandardFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setStandardFontFamily:
				WebSettings_setStandardFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getFixedFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getFixedFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setFixedFontFamily:
				WebSettings_setFixedFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getFantasyFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getFantasyFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setFantasyFontFamily:
				WebSettings_setFantasyFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getCursiveFontFamily:
				return Conversions.JavaToAir_String(WebSettings_getCursiveFontFamily(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setCursiveFontFamily:
				WebSettings_setCursiveFontFamily(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getDatabaseEnabled:
				return Conversions.JavaToAir_Boolean(WebSettings_getDatabaseEnabled(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDatabaseEnabled:
				WebSettings_setDatabaseEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getDefaultFixedFontSize:
				return Conversions.JavaToAir_Integer(WebSettings_getDefaultFixedFontSize(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDefaultFixedFontSize:
				WebSettings_setDefaultFixedFontSize(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getDefaultFontSize:
				return Conversions.JavaToAir_Integer(WebSettings_getDefaultFontSize(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDefaultFontSize:
				WebSettings_setDefaultFontSize(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getDefaultTextEncodingName:
				return Conversions.JavaToAir_String(WebSettings_getDefaultTextEncodingName(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDefaultTextEncodingName:
				WebSettings_setDefaultTextEncodingName(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getUserAgentString:
				return Conversions.JavaToAir_String(WebSettings_getUserAgentString(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setUserAgentString:
				WebSettings_setUserAgentString(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case WebSettings_getDefaultUserAgent:
				return Conversions.JavaToAir_String(WebSettings_getDefaultUserAgent());

			case WebSettings_getDisplayZoomControls:
				return Conversions.JavaToAir_Boolean(WebSettings_getDisplayZoomControls(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDisplayZoomControls:
				WebSettings_setDisplayZoomControls(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getDomStorageEnabled:
				return Conversions.JavaToAir_Boolean(WebSettings_getDomStorageEnabled(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setDomStorageEnabled:
				WebSettings_setDomStorageEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getJavaScriptEnabled:
				return Conversions.JavaToAir_Boolean(WebSettings_getJavaScriptEnabled(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setJavaScriptEnabled:
				WebSettings_setJavaScriptEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getLoadWithOverviewMode:
				return Conversions.JavaToAir_Boolean(WebSettings_getLoadWithOverviewMode(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setLoadWithOverviewMode:
				WebSettings_setLoadWithOverviewMode(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getLoadsImagesAutomatically:
				return Conversions.JavaToAir_Boolean(WebSettings_getLoadsImagesAutomatically(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setLoadsImagesAutomatically:
				WebSettings_setLoadsImagesAutomatically(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getMediaPlaybackRequiresUserGesture:
				return Conversions.JavaToAir_Boolean(WebSettings_getMediaPlaybackRequiresUserGesture(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setMediaPlaybackRequiresUserGesture:
				WebSettings_setMediaPlaybackRequiresUserGesture(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getMinimumFontSize:
				return Conversions.JavaToAir_Integer(WebSettings_getMinimumFontSize(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setMinimumFontSize:
				WebSettings_setMinimumFontSize(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getMinimumLogicalFontSize:
				return Conversions.JavaToAir_Integer(WebSettings_getMinimumLogicalFontSize(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setMinimumLogicalFontSize:
				WebSettings_setMinimumLogicalFontSize(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getMixedContentMode:
				return Conversions.JavaToAir_Integer(WebSettings_getMixedContentMode(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setMixedContentMode:
				WebSettings_setMixedContentMode(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getOffscreenPreRaster:
				return Conversions.JavaToAir_Boolean(WebSettings_getOffscreenPreRaster(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setOffscreenPreRaster:
				WebSettings_setOffscreenPreRaster(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getSafeBrowsingEnabled:
				return Conversions.JavaToAir_Boolean(WebSettings_getSafeBrowsingEnabled(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setSafeBrowsingEnabled:
				WebSettings_setSafeBrowsingEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getSaveFormData:
				return Conversions.JavaToAir_Boolean(WebSettings_getSaveFormData(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setSaveFormData:
				WebSettings_setSaveFormData(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getTextZoom:
				return Conversions.JavaToAir_Integer(WebSettings_getTextZoom(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setTextZoom:
				WebSettings_setTextZoom(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2]));
				break;

			case WebSettings_getUseWideViewPort:
				return Conversions.JavaToAir_Boolean(WebSettings_getUseWideViewPort(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setUseWideViewPort:
				WebSettings_setUseWideViewPort(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_setGeolocationEnabled:
				WebSettings_setGeolocationEnabled(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getGeolocationEnabled:
				return Conversions.JavaToAir_Boolean(WebSettings_getGeolocationEnabled(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_getSupportZoom:
				return Conversions.JavaToAir_Boolean(WebSettings_getSupportZoom(Conversions.AirToJava_Integer(args[1])));

			case WebSettings_setSupportZoom:
				WebSettings_setSupportZoom(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case WebSettings_getSupportMultipleWindows:
				return Conversions.JavaToAir_Boolean(WebSettings_getSupportMultipleWindows(Conversions.AirToJava_Integer(args[1])));

			case WebChromeClient_getDefaultVideoPoster:
				return Conversions.JavaToAir_Bitmap(WebChromeClient_getDefaultVideoPoster(Conversions.AirToJava_Integer(args[1])));

			case WebChromeClient_getVisitedHistory:
				WebChromeClient_getVisitedHistory(Conversions.AirToJava_Integer(args[1]));
				break;

			case CookieManager_getAcceptCookie:
				return Conversions.JavaToAir_Boolean(CookieManager_getAcceptCookie());

			case CookieManager_setAcceptCookie:
				CookieManager_setAcceptCookie(Conversions.AirToJava_Boolean(args[1]));
				break;

			case CookieManager_getAcceptThirdPartyCookies:
				return Conversions.JavaToAir_Boolean(CookieManager_getAcceptThirdPartyCookies(Conversions.AirToJava_Integer(args[1])));

			case CookieManager_setAcceptThirdPartyCookies:
				CookieManager_setAcceptThirdPartyCookies(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Boolean(args[2]));
				break;

			case CookieManager_getAllowFileSchemeCookies:
				// These two use the static CookieManager methods for file: URL cookies, which
				// apply app-wide and need no web view id.
				return Conversions.JavaToAir_Boolean(CookieManager.allowFileSchemeCookies());

			case CookieManager_setAllowFileSchemeCookies:
				CookieManager.setAcceptFileSchemeCookies(Conversions.AirToJava_Boolean(args[1]));
				break;

			case CookieManager_flush:
				CookieManager_flush();
				break;

			case CookieManager_getCookie:
				return Conversions.JavaToAir_String(CookieManager_getCookie(Conversions.AirToJava_String(args[1])));

			case CookieManager_setCookie:
				CookieManager_setCookie(Conversions.AirToJava_String(args[1]),Conversions.AirToJava_String(args[2]));
				break;

			case CookieManager_hasCookies:
				return Conversions.JavaToAir_Boolean(CookieManager_hasCookies());

			case CookieManager_removeAllCookies:
				CookieManager_removeAllCookies();
				break;

			case CookieManager_removeSessionCookies:
				CookieManager_removeSessionCookies();
				break;

			case isEmbeddedBrowserSupported:
				return Conversions.JavaToAir_Boolean(isEmbeddedBrowserSupported());

			case initEmbeddedBrowser:
				initEmbeddedBrowser(Conversions.AirToJava_String(args[1]));
				break;

			case disposeEmbeddedBrowser:
				disposeEmbeddedBrowser();
				break;

			case bindEmbeddedBrowserService:
				// Expects initEmbeddedBrowser to have filled mCustomTabActivityHelper first, since
				// the helper is used without a null check here.
				mCustomTabActivityHelper.bindCustomTabsService(_activity);
				break;

			case unbindEmbeddedBrowserService:
				mCustomTabActivityHelper.unbindCustomTabsService(_activity);
				break;

			case openEmbeddedBrowser:
				return Conversions.JavaToAir_Boolean(openEmbeddedBrowser(Conversions.AirToJava_String(args[1]),Conversions.AirToJava_String(args[2])));

			case WebViewDatabase_clearFormData:
				WebViewDatabase.getInstance(_activity).clearFormData();
				break;

			case WebViewDatabase_clearHttpAuthUsernamePassword:
				WebViewDatabase.getInstance(_activity).clearHttpAuthUsernamePassword();
				break;

			case WebViewDatabase_getHttpAuthUsernamePassword:
				// The host is read from args[1] and the realm from args[2]. The JSON object is sent
				// back as a string.
				return Conversions.JavaToAir_String(WebViewDatabase_getHttpAuthUsernamePassword(Conversions.AirToJava_String(args[1]),Conversions.AirToJava_String(args[2])).toString());

			case WebViewDatabase_hasFormData:
				return Conversions.JavaToAir_Boolean(WebViewDatabase.getInstance(_activity).hasFormData());

			case WebViewDatabase_hasHttpAuthUsernamePassword:
				return Conversions.JavaToAir_Boolean(WebViewDatabase.getInstance(_activity).hasHttpAuthUsernamePassword());

			case WebViewDatabase_setHttpAuthUsernamePassword:
				// Below Android O nothing is stored. The arguments are host, realm, username and
				// password, in that order.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					WebViewDatabase.getInstance(_activity).setHttpAuthUsernamePassword(Conversions.AirToJava_String(args[1]),Conversions.AirToJava_String(args[2]),Conversions.AirToJava_String(args[3]),Conversions.AirToJava_String(args[4]));

				break;

		}

		// Reached by every command that does not return its own value, including the ones that
		// report later through events.
		return null;
	}

	private void listenToScrollingEvent(int $id, final boolean enabled){
		find_wv($id).listenToScrollingEvent(enabled);
	}

	// Serialises the history as JSON array text, with one {originalurl, title, url} object per
	// entry in list order, so two pages give [{...},{...}]. If reading an entry fails, the error
	// is traced and the entries built so far are still returned.
	private String copyBackForwardList(int $id){
		WebBackForwardList wbf = find_wv($id).copyBackForwardList();
		JSONArray arr = new JSONArray();

		JSONObject json;
		WebHistoryItem item;

		try {
			for (int i = 0; i < wbf.getSize(); i++) {
				item = wbf.getItemAtIndex(i);

				json = new JSONObject();
				// JSONObject.put drops a key whose value is null, so, for example, an entry
				// without a title has no title key.
				json.put("originalurl", item.getOriginalUrl());
				json.put("title", item.getTitle());
				json.put("url", item.getUrl());

				arr.put(json);
			}
		}catch (Exception e){
			toTrace(e.getMessage());
		}

		return arr.toString();
	}

	// Returns {} when running below Android O or when no credentials are stored for this host and
	// realm; otherwise it returns {"username":...,"password":...}, which the caller turns into a
	// string.
	private JSONObject WebViewDatabase_getHttpAuthUsernamePassword(String  host, String realm){
		JSONObject json = new JSONObject();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String[] user_pass = WebViewDatabase.getInstance(_activity).getHttpAuthUsernamePassword(host, realm);

			if(user_pass != null){
				try {
					json.put("username", user_pass[0]);
					json.put("password", user_pass[1]);
				}catch (JSONException e){
					toTrace(e.getMessage());
				}
			}
		}

		return json;
	}

	private void setSoftInputMode() {
		// Pans the window so the focused input stays visible above the soft keyboard.
		_activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	// Builds a custom tab from the config JSON and opens url. It returns true once the open
	// request has been made, and false if the helper is missing or any step throws. Every key read
	// with getString, getJSONObject, getJSONArray or getBoolean must be present, so a config
	// without showTitle, for instance, fails with a JSONException and nothing opens.
	private boolean openEmbeddedBrowser(String url, String config){
		if(mCustomTabActivityHelper == null){
			toTrace("mCustomTabActivityHelper == null");
			return false;
		}

		try {
			JSONObject json = new JSONObject(config);

			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabActivityHelper.getSession());
			// Color.parseColor accepts forms such as "#FF0000" or "#80FF0000"; a malformed value
			// throws and ends in the false path.
			builder.setToolbarColor(Color.parseColor(json.getJSONObject("colors").getString("toolbarColor")));
			builder.setSecondaryToolbarColor(Color.parseColor(json.getJSONObject("colors").getString("secondaryToolbarColor")));

			// menuItems must be an array of strings; a non-string entry fails the String cast
			// below and also ends in the false path.
			JSONArray arr = json.getJSONArray("menuItems");
			// Each menu label gets a PendingIntent whose request code is its index, so the first
			// item carries 0, the second 1, and so on.
			for(int i = 0; i < arr.length(); i++)
				builder.addMenuItem((String) arr.get(i), createPendingIntent(i));

			String btnIcon = json.getString("actionBtnIcon");

			// The action button is added only when the drawable name has more than one character.
			// Its PendingIntent carries -1, which no menu index uses.
			if(btnIcon.length() > 1){
				builder.setActionButton(BitmapFactory.decodeResource(_activity.getResources(), _activity.getResources().getIdentifier(btnIcon, "drawable", _activity.getPackageName())), json.getString("actionBtnDescription"), createPendingIntent(-1), false);
			}

			// Slide animations from this library's own resources are used when the tab opens and
			// when it closes.
			builder.setStartAnimations(_activity, R.anim.richwebview_slide_in_right, R.anim.richwebview_slide_out_left);
			builder.setExitAnimations(_activity, R.anim.richwebview_slide_in_left, R.anim.richwebview_slide_out_right);

			if(json.getBoolean("enableUrlBarHiding"))
				builder.enableUrlBarHiding();

			String closeIcon = json.getString("closeBtnIcon");

			// Unlike the action icon, any non-empty drawable name replaces the close icon.
			if(closeIcon.length() > 0) {
				builder.setCloseButtonIcon(BitmapFactory.decodeResource(_activity.getResources(), _activity.getResources().getIdentifier(closeIcon, "drawable", _activity.getPackageName())));
			}

			builder.setShowTitle(json.getBoolean("showTitle"));

			if(json.getBoolean("defaultShareMenuItem"))
				builder.addDefaultShareMenuItem();

			CustomTabsIntent customTabsIntent = builder.build();

			// FLAG_ACTIVITY_NO_HISTORY keeps the tab activity out of the back stack once the user
			// leaves it. setFlags replaces any flags already on the intent rather than adding to
			// them.
			if(json.getBoolean("isWeakActivity"))
				customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


			// If the helper takes the fallback route, this callback only reports the URI to AIR as
			// an EMBEDDED_BROWSER_FALLBACK event and opens nothing itself.
			CustomTabActivityHelper.openCustomTab(_activity, customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback(){
				@Override
				public void openUri(Activity activity, Uri uri) {
					MyExtension.toDispatch(ExConst.EMBEDDED_BROWSER_FALLBACK, uri.toString());
				}
			});


			return true;
		}catch (Exception e){
			toTrace(e.getMessage());
		}

		return false;
	}

	// Targets ChromeTabActionBroadcastReceiver and stores the source id as an extra keyed by the
	// app's package name. Using the id as the request code keeps one PendingIntent per id, because
	// PendingIntent.getBroadcast would return the existing one for intents that differ only in
	// their extras.
	private PendingIntent createPendingIntent(int actionSourceId) {
		Intent actionIntent = new Intent(_activity, ChromeTabActionBroadcastReceiver.class);
		actionIntent.putExtra(_activity.getPackageName(), actionSourceId);
		return PendingIntent.getBroadcast(_activity, actionSourceId, actionIntent,0);
	}

	// Unbinds the service, drops the connection callback and clears the field. After this,
	// openEmbeddedBrowser returns false until initEmbeddedBrowser runs again.
	private void disposeEmbeddedBrowser(){
		mCustomTabActivityHelper.unbindCustomTabsService(_activity);
		mCustomTabActivityHelper.setConnectionCallback(null);
		mCustomTabActivityHelper = null;
	}

	// Creates a fresh helper and registers a callback: once the service reports a connection, it
	// calls mayLaunchUrl with url so that page can be prepared ahead of the open command, and a
	// disconnection is only traced.
	private void initEmbeddedBrowser(final String url){
		mCustomTabActivityHelper = new CustomTabActivityHelper();
		mCustomTabActivityHelper.setConnectionCallback(new CustomTabActivityHelper.CustomTabConnectionCallback() {
			@Override
			public void onCustomTabConnected() {
				mCustomTabActivityHelper.mayLaunchUrl(Uri.parse(url), null, null);
			}

			@Override
			public void onCustomTabDisconnected() {
				toTrace("onCustomTabDisconnected");
			}
		});
	}

	// Returns true only when the Chrome package offers at least one service for the custom tabs
	// connection action; other browsers are not queried.
	private boolean isEmbeddedBrowserSupported(){
		Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
		intent.setPackage("com.android.chrome");
		List<ResolveInfo> resolveInfos = _activity.getPackageManager().queryIntentServices(intent, 0);

		return resolveInfos != null && !resolveInfos.isEmpty();
	}

	// Below Lollipop this does nothing and dispatches no event. On newer versions, the callback
	// result goes to AIR as the text "true" or "false".
	private void CookieManager_removeSessionCookies(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {
					MyExtension.toDispatch(ExConst.COOKIE_REMOVE_SESSION, aBoolean + "");
				}
			});
		}
	}

	// Same pattern as session cookie removal: the COOKIE_REMOVE_ALL event arrives only from
	// Lollipop on, with the platform's boolean as text.
	private void CookieManager_removeAllCookies(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {
					MyExtension.toDispatch(ExConst.COOKIE_REMOVE_ALL, aBoolean + "");
				}
			});
		}
	}

	private boolean CookieManager_hasCookies(){
		return CookieManager.getInstance().hasCookies();
	}

	// Below Lollipop the cookie is not set and no COOKIE_SET event ever arrives. On newer
	// versions, value is a Set-Cookie style string such as "a=1; path=/".
	private void CookieManager_setCookie(String url, String value){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setCookie(url, value, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {
					MyExtension.toDispatch(ExConst.COOKIE_SET, aBoolean + "");
				}
			});
		}
	}

	// Returns the cookies for url as one string of name=value pairs joined by "; ", e.g. "a=1;
	// b=2", or null when there are none.
	private String CookieManager_getCookie(String url){
		return CookieManager.getInstance().getCookie(url);
	}

	private void CookieManager_flush(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			CookieManager.getInstance().flush();
		// Do nothing for lower build versions
	}

	// Third-party cookie acceptance is kept per web view, hence the id; below Lollipop the call is
	// skipped.
	private void CookieManager_setAcceptThirdPartyCookies(int $id, boolean value){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			CookieManager.getInstance().setAcceptThirdPartyCookies(find_wv($id), value);
		}
	}

	// Below Lollipop it reports true without asking, because the per-view setting cannot be read
	// on those versions.
	private boolean CookieManager_getAcceptThirdPartyCookies(int $id){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return CookieManager.getInstance().acceptThirdPartyCookies(find_wv($id));
		}else{
			return true;
		}
	}

	private void CookieManager_setAcceptCookie(boolean value){
		CookieManager.getInstance().setAcceptCookie(value);
	}

	private boolean CookieManager_getAcceptCookie(){
		return CookieManager.getInstance().acceptCookie();
	}

	// The list arrives asynchronously from the chrome client and is sent as
	// {"id":...,"list":[...]}. A null array makes the loop throw, and that error is caught and
	// only traced.
	private void WebChromeClient_getVisitedHistory(final int $id) {
		find_wv($id).getClient_chrome().getVisitedHistory(new ValueCallback<String[]>() {
			@Override
			public void onReceiveValue(String[] strings) {
				try{
					JSONArray arr = new JSONArray();
					for(String s : strings)
						arr.put(s);

					JSONObject json = new JSONObject();
					json.put("id", $id);
					json.put("list", arr);

					MyExtension.toDispatch(ExConst.CHROME_CLIENT_VISITED_HISTORY, json.toString());
				}catch (Exception e){
					toTrace(e.getMessage());
				}
			}
		});
	}

	// A null poster is replaced by a 1×1 ARGB_8888 bitmap whose pixels start fully transparent, so
	// AIR always receives a bitmap.
	private Bitmap WebChromeClient_getDefaultVideoPoster(int $id) {
		Bitmap bitmap = find_wv($id).getClient_chrome().getDefaultVideoPoster();

		if(bitmap == null)
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		return bitmap;
	}

	private boolean WebSettings_getSupportMultipleWindows(int $id) {
		return find_wv($id).getSettings().supportMultipleWindows();
		// nothing to set, we already called getSettings().setSupportMultipleWindows(false); When created on init method.
	}

	private void WebSettings_setSupportZoom(int $id, boolean value) {
		find_wv($id).getSettings().setSupportZoom(value);
	}

	private boolean WebSettings_getSupportZoom(int $id) {
		return find_wv($id).getSettings().supportZoom();
	}

	// Reads the flag stored on the web view object rather than in WebSettings, so it reflects the
	// last value passed to WebSettings_setGeolocationEnabled.
	private boolean WebSettings_getGeolocationEnabled(int $id) {
		return find_wv($id).getGeolocationEnabled();
	}

	// Stores the flag on the view as well as in its settings, because WebSettings offers no
	// geolocation getter and the getter above reads the view's copy.
	private void WebSettings_setGeolocationEnabled(int $id, boolean value) {
		find_wv($id).setGeolocationEnabled(value);
		find_wv($id).getSettings().setGeolocationEnabled(value);
	}

	private void WebSettings_setUseWideViewPort(int $id, boolean value) {
		find_wv($id).getSettings().setUseWideViewPort(value);
	}

	private boolean WebSettings_getUseWideViewPort(int $id) {
		return find_wv($id).getSettings().getUseWideViewPort();
	}

	// Text zoom is a percentage with 100 as normal size, e.g. 150 draws text one and a half times
	// larger.
	private void WebSettings_setTextZoom(int $id, int newTextZoom) {
		find_wv($id).getSettings().setTextZoom(newTextZoom);
	}

	private int WebSettings_getTextZoom(int $id) {
		return find_wv($id).getSettings().getTextZoom();
	}

	private void WebSettings_setSaveFormData(int $id, boolean value) {
		find_wv($id).getSettings().setSaveFormData(value);
	}

	private boolean WebSettings_getSaveFormData(int $id) {
		return find_wv($id).getSettings().getSaveFormData();
	}

	// Below Android O the setting is left as it is.
	private void WebSettings_setSafeBrowsingEnabled(int $id, boolean value) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			find_wv($id).getSettings().setSafeBrowsingEnabled(value);
		}
	}

	private boolean WebSettings_getSafeBrowsingEnabled(int $id) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return find_wv($id).getSettings().getSafeBrowsingEnabled();
		else
			return false;
	}

	// Below Marshmallow the call is skipped, and the getter below then reports false.
	private void WebSettings_setOffscreenPreRaster(int $id, boolean value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			find_wv($id).getSettings().setOffscreenPreRaster(value);
		}
	}

	private boolean WebSettings_getOffscreenPreRaster(int $id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return find_wv($id).getSettings().getOffscreenPreRaster();
		} else {
			return false;
		}
	}

	private void WebSettings_setMixedContentMode(int $id, int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An input outside 0..2 leaves _mode at MIXED_CONTENT_ALWAYS_ALLOW.
			int _mode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
			// AIR indices map as 0 always allow, 1 never allow, 2 compatibility mode; the getter
			// below maps back the same way.
			switch (mode) {
				case 0:
					_mode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
					break;

				case 1:
					_mode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
					break;

				case 2:
					_mode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
					break;
			}

			find_wv($id).getSettings().setMixedContentMode(_mode);
		}
	}

	// Maps the platform constant back to the 0..2 index the setter takes. Below Lollipop, or for a
	// value outside those three constants, it returns 0.
	private int WebSettings_getMixedContentMode(int $id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int state = find_wv($id).getSettings().getMixedContentMode();
			int _state = 0;
			switch (state) {
				case WebSettings.MIXED_CONTENT_ALWAYS_ALLOW:
					_state = 0;
					break;

				case WebSettings.MIXED_CONTENT_NEVER_ALLOW:
					_state = 1;
					break;

				case WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE:
					_state = 2;
					break;
			}
			return _state;
		} else {
			return 0;
		}
	}

	private void WebSettings_setMinimumLogicalFontSize(int $id, int size) {
		find_wv($id).getSettings().setMinimumLogicalFontSize(size);
	}

	private int WebSettings_getMinimumLogicalFontSize(int $id) {
		return find_wv($id).getSettings().getMinimumLogicalFontSize();
	}

	// Sizes are in points and the platform clamps them to the range 1 to 72, so, for instance, 100
	// is stored as 72.
	private void WebSettings_setMinimumFontSize(int $id, int size) {
		find_wv($id).getSettings().setMinimumFontSize(size);
	}

	private int WebSettings_getMinimumFontSize(int $id) {
		return find_wv($id).getSettings().getMinimumFontSize();
	}

	private void WebSettings_setMediaPlaybackRequiresUserGesture(int $id, boolean require) {
		find_wv($id).getSettings().setMediaPlaybackRequiresUserGesture(require);
	}

	private boolean WebSettings_getMediaPlaybackRequiresUserGesture(int $id) {
		return find_wv($id).getSettings().getMediaPlaybackRequiresUserGesture();
	}

	private void WebSettings_setLoadsImagesAutomatically(int $id, boolean flag) {
		find_wv($id).getSettings().setLoadsImagesAutomatically(flag);
	}

	private boolean WebSettings_getLoadsImagesAutomatically(int $id) {
		return find_wv($id).getSettings().getLoadsImagesAutomatically();
	}

	private void WebSettings_setLoadWithOverviewMode(int $id, boolean overview) {
		find_wv($id).getSettings().setLoadWithOverviewMode(overview);
	}

	private boolean WebSettings_getLoadWithOverviewMode(int $id) {
		return find_wv($id).getSettings().getLoadWithOverviewMode();
	}

	private boolean WebSettings_getJavaScriptEnabled(int $id) {
		return find_wv($id).getSettings().getJavaScriptEnabled();
	}

	private void WebSettings_setJavaScriptCanOpenWindowsAutomatically(int $id, boolean flag) {
		find_wv($id).getSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	private boolean WebSettings_getJavaScriptCanOpenWindowsAutomatically(int $id) {
		return find_wv($id).getSettings().getJavaScriptCanOpenWindowsAutomatically();
	}

	private void WebSettings_setDomStorageEnabled(int $id, boolean flag) {
		find_wv($id).getSettings().setDomStorageEnabled(flag);
	}

	private boolean WebSettings_getDomStorageEnabled(int $id) {
		return find_wv($id).getSettings().getDomStorageEnabled();
	}

	private void WebSettings_setDisplayZoomControls(int $id, boolean enabled) {
		find_wv($id).getSettings().setDisplayZoomControls(enabled);
	}

	private boolean WebSettings_getDisplayZoomControls(int $id) {
		return find_wv($id).getSettings().getDisplayZoomControls();
	}

	// Passing null or an empty string restores the web view's default user agent.
	private void WebSettings_setUserAgentString(int $id, String ua) {
		find_wv($id).getSettings().setUserAgentString(ua);
	}

	private String WebSettings_getUserAgentString(int $id) {
		return find_wv($id).getSettings().getUserAgentString();
	}

	// Static lookup of the platform's default user agent; it ignores ids and any value set with
	// setUserAgentString.
	private String WebSettings_getDefaultUserAgent() {
		return WebSettings.getDefaultUserAgent(_activity.getApplicationContext());
	}

	private void WebSettings_setDefaultTextEncodingName(int $id, String encoding) {
		find_wv($id).getSettings().setDefaultTextEncodingName(encoding);
	}

	private String WebSettings_getDefaultTextEncodingName(int $id) {
		return find_wv($id).getSettings().getDefaultTextEncodingName();
	}

	// Clamped by the platform to 1..72 like the other font sizes; 16 is the usual starting value.
	private void WebSettings_setDefaultFontSize(int $id, int size) {
		find_wv($id).getSettings().setDefaultFontSize(size);
	}

	private int WebSettings_getDefaultFontSize(int $id) {
		return find_wv($id).getSettings().getDefaultFontSize();
	}

	private void WebSettings_setDefaultFixedFontSize(int $id, int size) {
		find_wv($id).getSettings().setDefaultFixedFontSize(size);
	}

	private int WebSettings_getDefaultFixedFontSize(int $id) {
		return find_wv($id).getSettings().getDefaultFixedFontSize();
	}

	private void WebSettings_setDatabaseEnabled(int $id, boolean flag) {
		find_wv($id).getSettings().setDatabaseEnabled(flag);
	}

	private boolean WebSettings_getDatabaseEnabled(int $id) {
		return find_wv($id).getSettings().getDatabaseEnabled();
	}

	private void WebSettings_setStandardFontFamily(int $id, String font) {
		find_wv($id).getSettings().setStandardFontFamily(font);
	}

	private String WebSettings_getStandardFontFamily(int $id) {
		return find_wv($id).getSettings().getStandardFontFamily();
	}

	private void WebSettings_setSerifFontFamily(int $id, String font) {
		find_wv($id).getSettings().setSerifFontFamily(font);
	}

	private String WebSettings_getSerifFontFamily(int $id) {
		return find_wv($id).getSettings().getSerifFontFamily();
	}

	private void WebSettings_setSansSerifFontFamily(int $id, String font) {
		find_wv($id).getSettings().setSansSerifFontFamily(font);
	}

	private String WebSettings_getSansSerifFontFamily(int $id) {
		return find_wv($id).getSettings().getSansSerifFontFamily();
	}

	private void WebSettings_setFixedFontFamily(int $id, String font) {
		find_wv($id).getSettings().setFixedFontFamily(font);
	}

	private String WebSettings_getFixedFontFamily(int $id) {
		return find_wv($id).getSettings().getFixedFontFamily();
	}

	private void WebSettings_setFantasyFontFamily(int $id, String font) {
		find_wv($id).getSettings().setFantasyFontFamily(font);
	}

	private String WebSettings_getFantasyFontFamily(int $id) {
		return find_wv($id).getSettings().getFantasyFontFamily();
	}

	private void WebSettings_setCursiveFontFamily(int $id, String font) {
		find_wv($id).getSettings().setCursiveFontFamily(font);
	}

	private String WebSettings_getCursiveFontFamily(int $id) {
		return find_wv($id).getSettings().getCursiveFontFamily();
	}

	private void WebSettings_setAppCachePath(int $id, String path) {
		find_wv($id).getSettings().setAppCachePath(path);
	}

	private void WebSettings_setAppCacheEnabled(int $id, boolean flag) {
		find_wv($id).getSettings().setAppCacheEnabled(flag);
	}

	// Maps AIR indices 0..3 to LOAD_NORMAL, LOAD_CACHE_ELSE_NETWORK, LOAD_NO_CACHE and
	// LOAD_CACHE_ONLY. Any other value, e.g. -1 or 4, falls through to LOAD_DEFAULT.
	private void WebSettings_setCacheMode(int $id, int mode) {
		int _mode = WebSettings.LOAD_DEFAULT;
		switch (mode) {
			case 0:
				_mode = WebSettings.LOAD_NORMAL;
				break;

			case 1:
				_mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
				break;

			case 2:
				_mode = WebSettings.LOAD_NO_CACHE;
				break;

			case 3:
				_mode = WebSettings.LOAD_CACHE_ONLY;
				break;
		}
		find_wv($id).getSettings().setCacheMode(_mode);
	}

	// Reverse mapping of the setter. LOAD_DEFAULT, which web views start with and which the setter
	// uses for out-of-range input, has no index and comes back as -1.
	private int WebSettings_getCacheMode(int $id) {
		int mode = find_wv($id).getSettings().getCacheMode();
		int _mode = -1;
		switch (mode) {
			case WebSettings.LOAD_NORMAL:
				_mode = 0;
				break;

			case WebSettings.LOAD_CACHE_ELSE_NETWORK:
				_mode = 1;
				break;

			case WebSettings.LOAD_NO_CACHE:
				_mode = 2;
				break;

			case WebSettings.LOAD_CACHE_ONLY:
				_mode = 3;
				break;
		}
		return _mode;
	}

	private void WebSettings_setBuiltInZoomControls(int $id, boolean enabled) {
		find_wv($id).getSettings().setBuiltInZoomControls(enabled);
	}

	private boolean WebSettings_getBuiltInZoomControls(int $id) {
		return find_wv($id).getSettings().getBuiltInZoomControls();
	}

	private void WebSettings_setBlockNetworkLoads(int $id, boolean flag) {
		find_wv($id).getSettings().setBlockNetworkLoads(flag);
	}

	private boolean WebSettings_getBlockNetworkLoads(int $id) {
		return find_wv($id).getSettings().getBlockNetworkLoads();
	}

	private void WebSettings_setBlockNetworkImage(int $id, boolean flag) {
		find_wv($id).getSettings().setBlockNetworkImage(flag);
	}

	private boolean WebSettings_getBlockNetworkImage(int $id) {
		return find_wv($id).getSettings().getBlockNetworkImage();
	}

	private void WebSettings_setAllowUniversalAccessFromFileURLs(int $id, boolean flag) {
		find_wv($id).getSettings().setAllowUniversalAccessFromFileURLs(flag);
	}

	private boolean WebSettings_getAllowUniversalAccessFromFileURLs(int $id) {
		return find_wv($id).getSettings().getAllowUniversalAccessFromFileURLs();
	}

	private void WebSettings_setAllowFileAccessFromFileURLs(int $id, boolean flag) {
		find_wv($id).getSettings().setAllowFileAccessFromFileURLs(flag);
	}

	private boolean WebSettings_getAllowFileAccessFromFileURLs(int $id) {
		return find_wv($id).getSettings().getAllowFileAccessFromFileURLs();
	}

	private void WebSettings_setAllowFileAccess(int $id, boolean flag) {
		find_wv($id).getSettings().setAllowFileAccess(flag);
	}

	private boolean WebSettings_getAllowFileAccess(int $id) {
		return find_wv($id).getSettings().getAllowFileAccess();
	}

	private void WebSettings_setAllowContentAccess(int $id, boolean flag) {
		find_wv($id).getSettings().setAllowContentAccess(flag);
	}

	private boolean WebSettings_getAllowContentAccess(int $id) {
		return find_wv($id).getSettings().getAllowContentAccess();
	}

	// Hiding takes the window of the focused view, or of the decor view when nothing in the
	// activity has focus.
	private void showSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// SHOW_FORCED opens the keyboard even without a focused text field. toggleSoftInput
			// toggles, though, so if the keyboard is already up this call closes it; the root view
			// then asks for focus.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			_activity.getWindow().getDecorView().getRootView().requestFocus();
		} else {
			View focus = _activity.getCurrentFocus();
			imm.hideSoftInputFromWindow((focus != null ? focus : _activity.getWindow().getDecorView()).getWindowToken(), 0);
		}
	}

	/**
	 * Watches the visible display frame of the decor view and dispatches the soft keyboard visibility
	 * whenever it changes.
	 */
	private void findOutIfKeyboardIsVisible() {
		final View decorView = _activity.getWindow().getDecorView();

		// A one-element array lets the anonymous listener change a value captured from this
		// method. It starts false, so nothing is sent until the keyboard first appears.
		final Boolean[] lastStatus = {false};

		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);

				// Height of the root view minus the bottom of the visible frame; with a 2000 px
				// root and r.bottom at 1400, the difference is 600.
				int heightDiff = decorView.getRootView().getHeight() - r.bottom;

				// Continuing the example, 15% of 2000 is 300, so a difference of 600 counts as the
				// keyboard being shown.
				if (heightDiff > (0.15 * decorView.getRootView().getHeight())) { // if more than 15% of the screen, its probably a keyboard...
					// Events go out only when the state changes, so many layout passes with the
					// keyboard up send one "true", and closing it sends one "false".
					if (lastStatus[0] == false) {
						lastStatus[0] = true;
						MyExtension.toDispatch(ExConst.KEYBOARD_VISIBILITY, "true");
					}
				} else {
					if (lastStatus[0] == true) {
						lastStatus[0] = false;
						MyExtension.toDispatch(ExConst.KEYBOARD_VISIBILITY, "false");
					}
				}
			}
		});
	}

	private boolean zoomOut(int $id) {
		return find_wv($id).zoomOut();
	}

	private boolean zoomIn(int $id) {
		return find_wv($id).zoomIn();
	}

	// The double from AIR is narrowed to float; below Lollipop the zoom is skipped.
	private void zoomBy(int $id, double factor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			find_wv($id).zoomBy((float) factor);
		}
	}

	// Static setting that applies to every web view in the app, not to one id.
	private void setWebContentsDebuggingEnabled(boolean enabled) {
		MyWebView.setWebContentsDebuggingEnabled(enabled);
	}

	private void setScrollBarStyle(int $id, int style) {
		// An input outside 0..3 leaves the style at SCROLLBARS_INSIDE_OVERLAY.
		int _style = View.SCROLLBARS_INSIDE_OVERLAY;
		switch (style) {
			case 0:
				_style = View.SCROLLBARS_INSIDE_OVERLAY;
				break;

			case 1:
				_style = View.SCROLLBARS_INSIDE_INSET;
				break;

			case 2:
				_style = View.SCROLLBARS_OUTSIDE_OVERLAY;
				break;

			case 3:
				_style = View.SCROLLBARS_OUTSIDE_INSET;
				break;
		}
		find_wv($id).setScrollBarStyle(_style);
	}

	// The result arrives later as a START_SAFE_BROWSING event carrying "true" or "false"; below
	// Android 8.1 nothing happens and no event is sent.
	private void startSafeBrowsing() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			MyWebView.startSafeBrowsing(_activity, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {
					MyExtension.toDispatch(ExConst.START_SAFE_BROWSING, aBoolean + "");
				}
			});
		}
	}

	// The whitelist result arrives later as a SAFE_BROWSING_WHITE_LIST event; below Android 8.1
	// nothing is set and no event follows.
	private void setSafeBrowsingWhitelist(ArrayList<String> hosts) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			MyWebView.setSafeBrowsingWhitelist(hosts, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {
					MyExtension.toDispatch(ExConst.SAFE_BROWSING_WHITE_LIST, aBoolean + "");
				}
			});
		}
	}

	private void setRendererPriorityPolicy(int $id, int rendererRequestedPriority, boolean waivedWhenNotVisible) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// An input outside 0..2 leaves priority at RENDERER_PRIORITY_WAIVED.
			int priority = WebView.RENDERER_PRIORITY_WAIVED;

			// AIR index 0 means waived, 1 bound and 2 important, which is the same order
			// getRendererRequestedPriority does not map back.
			switch (rendererRequestedPriority) {
				case 0:
					priority = WebView.RENDERER_PRIORITY_WAIVED;
					break;

				case 1:
					priority = WebView.RENDERER_PRIORITY_BOUND;
					break;

				case 2:
					priority = WebView.RENDERER_PRIORITY_IMPORTANT;
					break;
			}

			find_wv($id).setRendererPriorityPolicy(priority, waivedWhenNotVisible);
		}
	}

	// Any value outside 0..2 keeps the OVER_SCROLL_ALWAYS value set on this line.
	private void setOverScrollMode(int $id, int mode) {
		int overScrollMode = View.OVER_SCROLL_ALWAYS;

		switch (mode) {
			case 0:
				// ALWAYS;
				overScrollMode = View.OVER_SCROLL_ALWAYS;
				break;

			case 1:
				// IF_CONTENT_SCROLLS
				overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS;
				break;

			case 2:
				// NEVER
				overScrollMode = View.OVER_SCROLL_NEVER;
				break;
		}

		find_wv($id).setOverScrollMode(overScrollMode);
	}

	private void setNetworkAvailable(int $id, boolean bool) {
		find_wv($id).setNetworkAvailable(bool);
	}

	// The value is a percentage, e.g. 200 opens pages at double size, while 0 leaves the scale to
	// the web view's default behaviour.
	private void setInitialScale(int $id, int scaleInPercent) {
		find_wv($id).setInitialScale(scaleInPercent);
	}

	// Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB", e.g. "#80FF0000" is
	// half-transparent red. Anything it cannot parse throws IllegalArgumentException out of call.
	private void setBackgroundColor(int $id, String color) {
		find_wv($id).setBackgroundColor(Color.parseColor(color));
	}

	// With autoname true, fileName is treated as a directory and the web view picks the file name.
	// The callback receives the saved path, or null if saving failed, and sends it as
	// {"id":...,"value":...}.
	private void saveWebArchive(final int $id, String fileName, boolean autoname) {
		find_wv($id).saveWebArchive(fileName, autoname, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				try {
					JSONObject json = new JSONObject();
					json.put("id", $id);
					json.put("value", s);

					MyExtension.toDispatch(ExConst.SAVE_WEB_ARCHIVE, json.toString());
				} catch (Exception e) {
					toTrace(e.getMessage());
				}
			}
		});
	}

	// AIR index 0 means up, 1 down, 2 left and 3 right; anything else keeps FOCUS_UP. Returns
	// whether the view took focus.
	private boolean requestFocus(int $id, int direction) {
		int _direction = View.FOCUS_UP;

		switch (direction) {
			case 0:
				_direction = View.FOCUS_UP;
				break;

			case 1:
				_direction = View.FOCUS_DOWN;
				break;

			case 2:
				_direction = View.FOCUS_LEFT;
				break;

			case 3:
				_direction = View.FOCUS_RIGHT;
				break;
		}

		return find_wv($id).requestFocus(_direction);
	}

	private void reload(int $id) {
		find_wv($id).reload();
	}

	// postData arrives Base64-encoded without line breaks and is decoded to the raw body bytes,
	// e.g. "YT0x" becomes the bytes of a=1. Invalid Base64 throws IllegalArgumentException out of
	// call.
	private void postUrl(int $id, String url, String postData) {
		byte[] bytes = Base64.decode(postData, Base64.NO_WRAP);
		find_wv($id).postUrl(url, bytes);
	}

	// Timers are resumed for all web views in the app, not only for this id.
	private void resumeTimers(int $id) {
		find_wv($id).resumeTimers();
	}

	// Like resumeTimers, this pauses layout, parsing and JavaScript timers for all web views in
	// the app.
	private void pauseTimers(int $id) {
		find_wv($id).pauseTimers();
	}

	private void pageUp(int $id, boolean top) {
		find_wv($id).pageUp(top);
	}

	private void pageDown(int $id, boolean bottom) {
		find_wv($id).pageDown(bottom);
	}

	private void onResume(int $id) {
		find_wv($id).onResume();
	}

	private void onPause(int $id) {
		find_wv($id).onPause();
	}

	// The running load is stopped first; the same view is then given an empty URL to load.
	private void stopLoad(int $id) {
		find_wv($id).stopLoading();
		find_wv($id).loadUrl("");
	}

	private void loadUrl(int $id, String url) {
		find_wv($id).loadUrl(url);
	}

	// Reads baseUrl, historyUrl, mimeType, data and encoding from the JSON. An empty baseUrl,
	// historyUrl or mimeType is passed on as null, so the web view falls back to about:blank as
	// base and text/html as type. A missing key throws a JSONException, which is traced, and
	// nothing is loaded.
	private void loadData(int $id, String optionsJson) {
		toTrace("loadData... BEGIN");

		try {
			JSONObject json = new JSONObject(optionsJson);

			String baseUrl, historyUrl, mimeType;

			baseUrl = json.getString("baseUrl");
			if (baseUrl.length() < 1)
				baseUrl = null;

			historyUrl = json.getString("historyUrl");
			if (historyUrl.length() < 1)
				historyUrl = null;

			mimeType = json.getString("mimeType");
			if (mimeType.length() < 1)
				mimeType = null;

			find_wv($id).loadDataWithBaseURL(baseUrl, json.getString("data"), mimeType, json.getString("encoding"), historyUrl);
		} catch (Exception e) {
			toTrace(e.getMessage());
		}

		toTrace("loadData... END");
	}

	private String getUrl(int $id) {
		return find_wv($id).getUrl();
	}

	private String getTitle(int $id) {
		return find_wv($id).getTitle();
	}

	// Returns an empty string below Android 8.1.
	private String getSafeBrowsingPrivacyPolicyUrl() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			return MyWebView.getSafeBrowsingPrivacyPolicyUrl().toString();
		} else {
			return "";
		}
	}

	// Returns the raw WebView priority constant, not the 0..2 index that setRendererPriorityPolicy
	// takes; below Android O it returns -1.
	private int getRendererRequestedPriority(int $id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return find_wv($id).getRendererRequestedPriority();
		} else {
			return -1;
		}
	}

	// Returns false below Android O, where the policy cannot be read.
	private boolean getRendererPriorityWaivedWhenNotVisible(int $id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return find_wv($id).getRendererPriorityWaivedWhenNotVisible();
		} else {
			return false;
		}
	}

	private int getProgress(int $id) {
		return find_wv($id).getProgress();
	}

	private String getOriginalUrl(int $id) {
		return find_wv($id).getOriginalUrl();
	}

	private Bitmap getFavicon(int $id) {
		return find_wv($id).getFavicon();
	}

	private void flingScroll(int $id, int vx, int vy) {
		find_wv($id).flingScroll(vx, vy);
	}

	// The callback gets the script result as JSON text, e.g. "2" for 1+1 or "\"hi\"" for a string.
	// It is sent as {"id":...,"value":...} in an EVALUATE_JS event.
	private void evaluateJavascript(final int $id, String script) {
		find_wv($id).evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				try {
					JSONObject json = new JSONObject();
					json.put("id", $id);
					json.put("value", s);

					MyExtension.toDispatch(ExConst.EVALUATE_JS, json.toString());
				} catch (Exception e) {
					toTrace(e.getMessage());
				}
			}
		});
	}

	// Starts printing straight away through the system print service, with jobName as the job
	// title and default print attributes. The web view's adapter is wrapped in
	// PrintDocumentAdapterWrapper before it is handed over, and from Lollipop on jobName also
	// names the document.
	private void createPrintDocumentAdapter(int $id, String jobName) {
		PrintManager printManager;

		PrintDocumentAdapterWrapper pdaw;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			pdaw = new PrintDocumentAdapterWrapper(find_wv($id).createPrintDocumentAdapter(jobName));
		} else {
			pdaw = new PrintDocumentAdapterWrapper(find_wv($id).createPrintDocumentAdapter());
		}

		printManager = (PrintManager) _activity.getSystemService(Context.PRINT_SERVICE);

		printManager.print(jobName, pdaw, new PrintAttributes.Builder().build());
	}

	private void clearSslPreferences(int $id) {
		find_wv($id).clearSslPreferences();
	}

	private void clearHistory(int $id) {
		find_wv($id).clearHistory();
	}

	private void clearFormData(int $id) {
		find_wv($id).clearFormData();
	}

	// true also deletes cached files on disk; false clears only the in-memory cache.
	private void clearCache(int $id, boolean DiskFiles) {
		find_wv($id).clearCache(DiskFiles);
	}

	private boolean canGoForward(int $id) {
		return find_wv($id).canGoForward();
	}

	// steps counts pages, negative for back, so -1 asks the same question as canGoBack.
	private boolean canGoBackOrForward(int $id, int steps) {
		return find_wv($id).canGoBackOrForward(steps);
	}

	private boolean canGoBack(int $id) {
		return find_wv($id).canGoBack();
	}

	private void WebSettings_setJavaScriptEnabled(int $id, boolean jsEnabled) {
		find_wv($id).getSettings().setJavaScriptEnabled(jsEnabled);
	}

	private void addJavascriptInterface(int $id) {
		// Used to invoke JavaScript from the WebView.
		toTrace("addJavascriptInterface.... BEGIN");

		MyWebView wv = find_wv($id);

		// The handler is created once per view and reused afterwards. JavaScript in the page
		// reaches it as NativeBridge, starting from the next page load.
		if (wv.get_jsHandler() == null)
			wv.set_jsHandler(_activity, wv);

		wv.addJavascriptInterface(wv.get_jsHandler(), "NativeBridge");

		toTrace("addJavascriptInterface.... END");
	}

	// Expects addJavascriptInterface to have run for this id, since that is where the handler is
	// created.
	private void callJS(int $id, String javascriptCommand) {
		find_wv($id).get_jsHandler().callJS(javascriptCommand);
	}

	private void addView(int $id) {
		// Used to make sure our webviews are added to the main Android activity.
		// It makes sure to preserve all the interactions between our code and the user.
		toTrace("addView... BEGIN");

		MyWebView wv = find_wv($id);
		FrameLayout fl = find_fl($id);
		LayoutParams lp = find_lp($id);

		// adding the web view to Android activity, now our webview can interact with the user
		_activity.addContentView(fl, lp);
		// The frame is added to the activity first with its stored LayoutParams, then the web view
		// goes inside the frame. Running addView twice for one id makes addContentView throw
		// IllegalStateException, because the frame already has a parent.
		fl.addView(wv);

		toTrace("addView... END");
	}

	// Only ACTION_DOWN is reported, with x and y relative to the web view, e.g. a tap 10 px from
	// its left edge gives x 10. Passing false as listen removes the listener.
	@SuppressLint("ClickableViewAccessibility")
	private void listenToTouchEvents(final int $id, boolean listen) {
		MyWebView wv = find_wv($id);
		if (listen) {
			wv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							JSONObject json = new JSONObject();
							json.put("id", $id);
							json.put("x", event.getX());
							json.put("y", event.getY());
							MyExtension.toDispatch(ExConst.TOUCH, json.toString());
						}
					} catch (Exception e) {
						toTrace(e.getMessage());
					}
					// Returning false leaves the touch to the web view, so scrolling and link taps
					// keep working while events are reported.
					return false;
				}
			});
		} else {
			wv.setOnTouchListener(null);
		}
	}

	// Edits the stored LayoutParams in place, with x and y as the left and top margins and w and h
	// as the size, then sets them on the frame again so the new values take effect. With the
	// top-left gravity from initNewInstance, setPosition(id, 20, 50, 300, 400) puts a 300×400
	// frame 20 px from the left and 50 px from the top.
	private void setPosition(int $id, int x, int y, int w, int h) {
		LayoutParams lp = find_lp($id);

		lp.width = w;
		lp.height = h;
		lp.setMargins(x, y, 0, 0);

		FrameLayout fl = find_fl($id);
		fl.setLayoutParams(lp);
	}

	// true in isVisible hides the frame and false shows it. INVISIBLE keeps the frame's space in
	// the layout while it is hidden.
	private void hideWebView(final int $id, boolean isVisible) {
		MyWebView wv = find_wv($id);
		FrameLayout fl = find_fl($id);

		if (isVisible) {
			// disabling the web view so user can interact with native Android part of the app
			fl.setVisibility(View.INVISIBLE);
			wv.requestFocus(View.FOCUS_UP);
		} else {
			// enabling the web view so user can interact with web content part of the app
			fl.setVisibility(View.VISIBLE);
			wv.requestFocus(View.FOCUS_DOWN);
		}
	}

	private void closeWebView(final int $id) {
		// Destroys the window from the Android activity. Never run this command until you are sure the user
		// has nothing to do with the current window. Run this command to free the used space by the web view.
		MyWebView wv = find_wv($id);

		wv.setOnKeyListener(null);

		wv.loadUrl("");

		wv.destroy();

		// The lists keep their entries, so other ids stay valid, and any later command with this
		// id reaches the destroyed view.
		find_fl($id).removeAllViews();
	}

	// Creates a web view with its frame and layout params, appends one entry to each list and
	// returns the shared index as the id, so the first call returns 0 and the third returns 2.
	// Nothing is shown until addView runs with that id. initAne must come first, because the lists
	// are created there.
	private int initNewInstance(int x, int y, int w, int h, final String injection) {
		toTrace("initNewInstance... BEGIN");

		MyWebView wv = new MyWebView(_activity);
		wv.setBridgeJs(injection);
		_webviewList.add(wv);
		// Read right after the add, so the list size minus one is this view's index.
		final int $id = _webviewList.size() - 1;
		wv.setId($id);

		FrameLayout layout = new FrameLayout(_activity);
		layout.setId($id);
		layout.setClickable(false);
		_framelayoutList.add(layout);

		LayoutParams lp = new LayoutParams(w, h);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.setMargins(x, y, 0, 0);
		_layoutParamsList.add(lp);

		wv.setClient_chrome(new MyWebChromeClient(wv, _activity));
		wv.setClient_webview(new MyWebViewClient(wv));
		wv.getSettings().setSupportMultipleWindows(false); // We make sure nothing is going to open a new window on top of our open rich web view window.

		// The back key is consumed on both down and up, so the activity never sees it. Only the up
		// event sends BACK_PRESSED, as text like {"id":2}.
		wv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						MyExtension.toDispatch(ExConst.BACK_PRESSED, "{\"id\":" + $id + "}");
					}

					return true;
				}
				return false;
			}
		});

		toTrace("initNewInstance id: " + $id);

		toTrace("initNewInstance... END");
		return $id;
	}

	// A plain index lookup: a negative or too large id throws IndexOutOfBoundsException, and a
	// closed id still returns its destroyed view.
	private MyWebView find_wv(int $id) {
		// returns the referenced r_wv by its $id. This method help developers to manage multiple instances
		// at a time. By referencing them with their $ids
		return _webviewList.get($id);
	}

	private FrameLayout find_fl(int $id) {
		// returns FrameLayout (parent of web view) by the referenced $id
		return _framelayoutList.get($id);
	}

	private LayoutParams find_lp(int $id) {
		// returns LayoutParams (position, dimension and gravity) of the web view by the referenced $id
		return _layoutParamsList.get($id);
	}

	// Traces under this extension's name and the class's simple name.
	private void toTrace(String msg) {
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), msg);
	}

	// The screenshot is measured and drawn on the UI thread, which doInBackground waits for, and
	// the PNG is written and dispatched in onPostExecute on the UI thread.
	class TakeAshot extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * width and height are written on the UI thread inside the Callable and read in
		 * onPostExecute, which also runs on the UI thread.
		 */
		private MyWebView webview;
		private int width, height;

		/**
		 * The view is looked up when the task is created, so a bad id throws inside call before
		 * the task starts.
		 */
		public TakeAshot(int $id) {
			webview = find_wv($id);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// Adds a fixed 100 ms delay on the worker thread before the capture is posted.
				Thread.sleep(100);
				// A web view may only be used on the UI thread.
				FutureTask<Bitmap> shot = new FutureTask<>(new Callable<Bitmap>() {
					@Override
					public Bitmap call() {
						// A size-0 UNSPECIFIED spec lets the view measure to the size it asks for,
						// so the bitmap can be larger than the area shown on screen.
						int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						webview.measure(spec, spec);

						width = webview.getMeasuredWidth();
						height = webview.getMeasuredHeight();

						webview.setDrawingCacheEnabled(true);
						webview.buildDrawingCache();

						// A measured width or height of zero makes createBitmap throw. FutureTask
						// wraps that in an ExecutionException that shot.get rethrows, so
						// doInBackground traces it and returns null.
						Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(bitmap, 0f, bitmap.getHeight(), new Paint());
						webview.draw(canvas);

						return bitmap;
					}
				});
				// runOnUiThread runs the task, and get blocks this worker thread until the bitmap
				// is ready or the callable fails.
				_activity.runOnUiThread(shot);
				return shot.get();
			} catch (Exception e) {
				toTrace(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If doInBackground returned null, compress throws. The stream is closed and the file
			// deleted, the error is only traced, and no SCREENSHOT event is dispatched.
			try {
				File imageFile = getOutputMediaFile();
				try (FileOutputStream out = new FileOutputStream(imageFile)) {
					// PNG is lossless, so the quality value 90 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				} catch (Exception e) {
					imageFile.delete();
					throw e;
				}
				// Recycled only after a successful write, since only the file path, not the
				// pixels, goes to AIR.
				bitmap.recycle();

				JSONObject json = new JSONObject();
				// The event payload is {"id","file","width","height"}, with the size taken from
				// the measurement on the UI thread.
				json.put("id", webview.getId());
				json.put("file", imageFile.getAbsolutePath());
				json.put("width", width);
				json.put("height", height);

				MyExtension.toDispatch(ExConst.SCREENSHOT, json.toString());
			} catch (Exception e) {
				toTrace(e.getMessage());
			}
		}
	}

	private File getOutputMediaFile() {
		ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
		// A private directory of the app; getDir creates it when it does not exist, so the mkdirs
		// call below only acts if it is gone again by then.
		File directory = cw.getDir("richWebViewScreenshots", Context.MODE_PRIVATE);

		if (!directory.exists())
			directory.mkdirs();

		// The file is numbered by how many files are already in the folder. With 3 files the next
		// one is img3.png. If a file is deleted and that number is taken, the next free one is used.
		for (int number = directory.listFiles().length; ; number++) {
			File file = new File(directory.getPath() + File.separator + "img" + number + ".png");
			if (!file.exists())
				return file;
		}
	}
}
