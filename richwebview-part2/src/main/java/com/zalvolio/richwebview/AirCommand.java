/*
 * Receives every call from the ActionScript side of the extension. It turns the command name in
 * args[0] into a constant of the commands enum and runs the matching branch, which reads its own
 * parameters from args[1] onward and may return one converted value. Each webview lives in three
 * parallel lists (the view, its FrameLayout and that frame's LayoutParams) that share one index,
 * the id handed out by initNewInstance, and find_wv, find_fl and find_lp look entries up by that
 * index. initAne must run first, since it creates those lists and starts keyboard tracking; a new
 * webview then needs initNewInstance and addView before it appears on screen. Results that arrive
 * later, such as JavaScript values, cookie callbacks, screenshots, touches and keyboard changes,
 * go back as events through MyExtension.toDispatch, either as JSON text or as a plain string,
 * while the custom tab helper exists only between initEmbeddedBrowser and disposeEmbeddedBrowser.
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
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.customtabs.CustomTabsIntent;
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

public class AirCommand implements FREFunction {


    /**
     * Null until initEmbeddedBrowser creates it, and null again after disposeEmbeddedBrowser.
     * openEmbeddedBrowser checks for null and returns false. The bindEmbeddedBrowserService and
     * unbindEmbeddedBrowserService branches and disposeEmbeddedBrowser use it directly, so they
     * depend on initEmbeddedBrowser having run first; otherwise they throw NullPointerException
     * out of call.
     */
    private CustomTabActivityHelper mCustomTabActivityHelper;

    /**
     * Set to true once showTestVersionDialog has actually displayed the dialog, and left false
     * when the registration check returns early. isDialogClicked below becomes true only after the
     * user presses OK.
     */
    private boolean isDialogCalled = false;
    private boolean isDialogClicked = false;
    /**
     * Shows a blocking notice unless the dependency package's MyExtension reports any demo
     * extension, or a registration of the name in ExConst.ANE_NAME. In either of those cases
     * nothing is shown and neither flag changes. The fully qualified MyExtension here is a
     * different class from the unqualified MyExtension this class uses for events. The dialog is
     * built on _activity, which call sets before this runs.
     */
    private void showTestVersionDialog(){
        if (com.zalvolio.dependency.overrideAir.MyExtension.hasAnyDemoAne() || com.zalvolio.dependency.overrideAir.MyExtension.isAneRegistered(ExConst.ANE_NAME)){
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
        // Creating Dialog Window
        dialogBuilder.setTitle("DEMO ANE!");
        dialogBuilder.setMessage("The library '" + ExConst.ANE_NAME + "' is not registered!");
        // Not cancelable, so the back key and touches outside the dialog do not close it; the OK
        // button below is the only way to dismiss it, which is why isDialogClicked marks the
        // user's acknowledgement.
        dialogBuilder.setCancelable(false);

        // Setting OK Button
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                isDialogClicked = true;
            }
        });

        AlertDialog myAlert = dialogBuilder.create();

        // now lets show the dialog
        myAlert.show();

        // Set right after show(), which returns at once without waiting for the user, so this flag
        // means the dialog was shown, not that it was answered.
        isDialogCalled = true;
    }

    /**
     * Single entry point for every command. The name in args[0] selects a branch, and that branch
     * converts the parameters it expects from args[1] onward with Conversions; result stays null
     * for commands that have nothing to return. The number and types of arguments are fixed per
     * command by the branches below. Too few arguments throw ArrayIndexOutOfBoundsException, and
     * no exception raised inside a branch is caught here.
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String sCmd		            = Conversions.AirToJava_String(args[0]);
        FREObject result            = null;

        // Refreshed on each call, so dialogs, views, system services and the callbacks created by
        // later commands all use the activity of the context that made this call.
        _activity = context.getActivity();


        // valueOf needs an exact, case-sensitive match with a constant name. An unknown name
        // throws IllegalArgumentException and a null name throws NullPointerException, both out of
        // call. For example the string "loadUrl" selects commands.loadUrl.
        switch (commands.valueOf(sCmd))
        {
            case isTestVersion:
                showTestVersionDialog();
                break;
            case initAne:
                // Creates the three parallel lists from scratch. A second initAne therefore
                // restarts ids at 0, and webviews created before it can no longer be reached by id
                // while their frames remain in the activity; findOutIfKeyboardIsVisible also
                // registers one more layout listener each time.
                _webviewList			    = new ArrayList<MyWebView>();
                _framelayoutList	        = new ArrayList<FrameLayout>();
                _layoutParamsList           = new ArrayList<FrameLayout.LayoutParams>();

                // Runs after _activity has been set for this call, because the listener is
                // attached to that activity's decor view.
                findOutIfKeyboardIsVisible();
                break;
            case initNewInstance:
                // Arguments are x, y, width, height and the bridge script. The new webview's id
                // goes back to the caller, which must pass it as args[1] to every per-webview
                // command afterwards.
                result = Conversions.JavaToAir_Integer(this.initNewInstance(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_String(args[5])
                ));
                break;
            case closeWebView:
                closeWebView(Conversions.AirToJava_Integer(args[1]));
                break;
            case hideWebView:
                hideWebView(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case setPosition:
                setPosition(
                        Conversions.AirToJava_Integer(args[1]),
                        Conversions.AirToJava_Integer(args[2]),
                        Conversions.AirToJava_Integer(args[3]),
                        Conversions.AirToJava_Integer(args[4]),
                        Conversions.AirToJava_Integer(args[5])
                );
                break;
            case listenToTouchEvents:
                listenToTouchEvents(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case listenToPageStartingEvent:
                // Only sets a flag on the webview's MyWebViewClient; the page-start events
                // themselves are raised by that client.
                find_wv(Conversions.AirToJava_Integer(args[1])).getClient_webview().set_isListeningToPageStartingEvent(Conversions.AirToJava_Boolean(args[2]));
                break;
            case continueLoadingTheURL:
                // With false in args[2] nothing is done here; only true asks the client to go on
                // with the URL it holds.
                if(Conversions.AirToJava_Boolean(args[2])){
                    find_wv(Conversions.AirToJava_Integer(args[1])).getClient_webview().continueLoadingTheURL();
                }
                break;
            case listenToScrollingEvent:
                listenToScrollingEvent(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case callJS:
                callJS(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case addView:
                addView(Conversions.AirToJava_Integer(args[1]));
                break;
            case addJavascriptInterface:
                addJavascriptInterface(Conversions.AirToJava_Integer(args[1]));
                break;

            case canGoBack:
                result = Conversions.JavaToAir_Boolean(canGoBack(Conversions.AirToJava_Integer(args[1])));
                break;
            case canGoBackOrForward:
                result = Conversions.JavaToAir_Boolean(canGoBackOrForward(Conversions.AirToJava_Integer(args[1]),Conversions.AirToJava_Integer(args[2])));
                break;
            case canGoForward:
                result = Conversions.JavaToAir_Boolean(canGoForward(Conversions.AirToJava_Integer(args[1])));
                break;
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
                result = Conversions.JavaToAir_String(copyBackForwardList(Conversions.AirToJava_Integer(args[1])));
                break;
            case createPrintDocumentAdapter:
                createPrintDocumentAdapter(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case destroy:
                // Destroys the view only, so its list slot, frame and key listener stay in place.
                // closeWebView is the fuller teardown: it also clears the key listener, loads an
                // empty URL and empties the frame.
                find_wv(Conversions.AirToJava_Integer(args[1])).destroy();
                break;
            case enableSlowWholeDocumentDraw:
                // A static switch that affects all webviews; below Lollipop the command does
                // nothing.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    MyWebView.enableSlowWholeDocumentDraw();
                }
                break;
            case evaluateJavascript:
                evaluateJavascript(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case flingScroll:
                flingScroll(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]), Conversions.AirToJava_Integer(args[3]));
                break;
            case getContentHeight:
                result = Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getContentHeight());
                break;
            case getFavicon:
                result = Conversions.JavaToAir_Bitmap(getFavicon(Conversions.AirToJava_Integer(args[1])));
                break;
            case getOriginalUrl:
                result = Conversions.JavaToAir_String(getOriginalUrl(Conversions.AirToJava_Integer(args[1])));
                break;
            case getProgress:
                result = Conversions.JavaToAir_Integer(getProgress(Conversions.AirToJava_Integer(args[1])));
                break;
            case getRendererPriorityWaivedWhenNotVisible:
                result = Conversions.JavaToAir_Boolean(getRendererPriorityWaivedWhenNotVisible(Conversions.AirToJava_Integer(args[1])));
                break;
            case getRendererRequestedPriority:
                result = Conversions.JavaToAir_Integer(getRendererRequestedPriority(Conversions.AirToJava_Integer(args[1])));
                break;
            case getSafeBrowsingPrivacyPolicyUrl:
                // Takes no id, because the policy URL is a platform-wide value; an empty string
                // comes back below API 27.
                result = Conversions.JavaToAir_String(getSafeBrowsingPrivacyPolicyUrl());
                break;
            case getTitle:
                result = Conversions.JavaToAir_String(getTitle(Conversions.AirToJava_Integer(args[1])));
                break;
            case getUrl:
                result = Conversions.JavaToAir_String(getUrl(Conversions.AirToJava_Integer(args[1])));
                break;
            case goBack:
                find_wv(Conversions.AirToJava_Integer(args[1])).goBack();
                break;
            case goBackOrForward:
                find_wv(Conversions.AirToJava_Integer(args[1])).goBackOrForward(Conversions.AirToJava_Integer(args[2]));
                break;
            case goForward:
                find_wv(Conversions.AirToJava_Integer(args[1])).goForward();
                break;
            case invokeZoomPicker:
                find_wv(Conversions.AirToJava_Integer(args[1])).invokeZoomPicker();
                break;
            case isPrivateBrowsingEnabled:
                result = Conversions.JavaToAir_Boolean(find_wv(Conversions.AirToJava_Integer(args[1])).isPrivateBrowsingEnabled());
                break;
            case loadData:
                loadData(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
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
                pageDown(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case pageUp:
                pageUp(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case pauseTimers:
                pauseTimers(Conversions.AirToJava_Integer(args[1]));
                break;
            case resumeTimers:
                resumeTimers(Conversions.AirToJava_Integer(args[1]));
                break;
            case postUrl:
                postUrl(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]), Conversions.AirToJava_String(args[3]));
                break;
            case stopLoading:
                find_wv(Conversions.AirToJava_Integer(args[1])).stopLoading();
                break;
            case reload:
                reload(Conversions.AirToJava_Integer(args[1]));
                break;
            case requestFocus:
                result = Conversions.JavaToAir_Boolean(requestFocus(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2])));
                break;
            case saveWebArchive:
                saveWebArchive(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]), Conversions.AirToJava_Boolean(args[3]));
                break;
            case setBackgroundColor:
                setBackgroundColor(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case setInitialScale:
                setInitialScale(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case setNetworkAvailable:
                setNetworkAvailable(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case setOverScrollMode:
                setOverScrollMode(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case setRendererPriorityPolicy:
                setRendererPriorityPolicy(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]), Conversions.AirToJava_Boolean(args[3]));
                break;
            case setSafeBrowsingWhitelist:
                setSafeBrowsingWhitelist(Conversions.AirToJava_Array_Type_String(args[1]));
                break;
            case startSafeBrowsing:
                startSafeBrowsing();
                break;
            case setScrollBarStyle:
                setScrollBarStyle(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case setWebContentsDebuggingEnabled:
                setWebContentsDebuggingEnabled(Conversions.AirToJava_Boolean(args[1]));
                break;
            case zoomBy:
                zoomBy(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Double(args[2]));
                break;
            case zoomIn:
                result = Conversions.JavaToAir_Boolean(zoomIn(Conversions.AirToJava_Integer(args[1])));
                break;
            case zoomOut:
                result = Conversions.JavaToAir_Boolean(zoomOut(Conversions.AirToJava_Integer(args[1])));
                break;
            case getScrollX:
                result = Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getScrollX());
                break;
            case getScrollY:
                result = Conversions.JavaToAir_Integer(find_wv(Conversions.AirToJava_Integer(args[1])).getScrollY());
                break;
            case scrollBy:
                find_wv(Conversions.AirToJava_Integer(args[1])).scrollBy(Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]));
                break;
            case scrollTo:
                find_wv(Conversions.AirToJava_Integer(args[1])).scrollTo(Conversions.AirToJava_Integer(args[2]),Conversions.AirToJava_Integer(args[3]));
                break;
            case takeScreenshot:
                // Returns nothing to the caller directly. TakeAshot captures on the UI thread,
                // writes a PNG, and reports the file through an ExConst.SCREENSHOT event, or only
                // writes a trace when it fails.
                new TakeAshot(Conversions.AirToJava_Integer(args[1])).execute();
                break;
            case moveTaskToBack:
                // moveTaskToBack(true) sends the whole task behind others even when this activity
                // is not the task's root; the boolean tells whether the move happened.
                result = Conversions.JavaToAir_Boolean(_activity.moveTaskToBack(true));
                break;
            case showSoftKeyboard:
                showSoftKeyboard(Conversions.AirToJava_Boolean(args[1]));
                break;
            case setSoftInputMode:
                // Takes no arguments and no id: it switches the activity's window to pan mode,
                // which applies to every webview at once.
                setSoftInputMode();
                break;

            //------------------------------------------------------------------------------
            //                          WebSettings

            case WebSettings_getAllowContentAccess:
                // Each WebSettings branch below reads args[1] as the webview id and forwards to a
                // getter or setter on that webview's WebSettings. Getters return a converted value
                // and setters leave result null.
                result = Conversions.JavaToAir_Boolean(WebSettings_getAllowContentAccess(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setAllowContentAccess:
                WebSettings_setAllowContentAccess(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getAllowFileAccess:
                result = Conversions.JavaToAir_Boolean(WebSettings_getAllowFileAccess(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setAllowFileAccess:
                WebSettings_setAllowFileAccess(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getAllowFileAccessFromFileURLs:
                result = Conversions.JavaToAir_Boolean(WebSettings_getAllowFileAccessFromFileURLs(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setAllowFileAccessFromFileURLs:
                WebSettings_setAllowFileAccessFromFileURLs(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getAllowUniversalAccessFromFileURLs:
                result = Conversions.JavaToAir_Boolean(WebSettings_getAllowUniversalAccessFromFileURLs(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setAllowUniversalAccessFromFileURLs:
                WebSettings_setAllowUniversalAccessFromFileURLs(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getBlockNetworkImage:
                result = Conversions.JavaToAir_Boolean(WebSettings_getBlockNetworkImage(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setBlockNetworkImage:
                WebSettings_setBlockNetworkImage(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getBlockNetworkLoads:
                result = Conversions.JavaToAir_Boolean(WebSettings_getBlockNetworkLoads(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setBlockNetworkLoads:
                WebSettings_setBlockNetworkLoads(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getBuiltInZoomControls:
                result = Conversions.JavaToAir_Boolean(WebSettings_getBuiltInZoomControls(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setBuiltInZoomControls:
                WebSettings_setBuiltInZoomControls(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getCacheMode:
                // Cache mode travels as the codes -1 to 3 rather than as the platform constants;
                // WebSettings_getCacheMode and WebSettings_setCacheMode convert in both
                // directions.
                result = Conversions.JavaToAir_Integer(WebSettings_getCacheMode(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setCacheMode:
                WebSettings_setCacheMode(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_setAppCacheEnabled:
                WebSettings_setAppCacheEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_setAppCachePath:
                WebSettings_setAppCachePath(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getSansSerifFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getSansSerifFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setSansSerifFontFamily:
                WebSettings_setSansSerifFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getSerifFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getSerifFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setSerifFontFamily:
                WebSettings_setSerifFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getStandardFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getStandardFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setStandardFontFamily:
                WebSettings_setStandardFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getFixedFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getFixedFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setFixedFontFamily:
                WebSettings_setFixedFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getFantasyFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getFantasyFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setFantasyFontFamily:
                WebSettings_setFantasyFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getCursiveFontFamily:
                result = Conversions.JavaToAir_String(WebSettings_getCursiveFontFamily(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setCursiveFontFamily:
                WebSettings_setCursiveFontFamily(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getDatabaseEnabled:
                result = Conversions.JavaToAir_Boolean(WebSettings_getDatabaseEnabled(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDatabaseEnabled:
                WebSettings_setDatabaseEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getDefaultFixedFontSize:
                result = Conversions.JavaToAir_Integer(WebSettings_getDefaultFixedFontSize(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDefaultFixedFontSize:
                WebSettings_setDefaultFixedFontSize(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getDefaultFontSize:
                result = Conversions.JavaToAir_Integer(WebSettings_getDefaultFontSize(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDefaultFontSize:
                WebSettings_setDefaultFontSize(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getDefaultTextEncodingName:
                result = Conversions.JavaToAir_String(WebSettings_getDefaultTextEncodingName(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDefaultTextEncodingName:
                WebSettings_setDefaultTextEncodingName(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getUserAgentString:
                result = Conversions.JavaToAir_String(WebSettings_getUserAgentString(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setUserAgentString:
                WebSettings_setUserAgentString(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case WebSettings_getDefaultUserAgent:
                result = Conversions.JavaToAir_String(WebSettings_getDefaultUserAgent());
                break;
            case WebSettings_getDisplayZoomControls:
                result = Conversions.JavaToAir_Boolean(WebSettings_getDisplayZoomControls(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDisplayZoomControls:
                WebSettings_setDisplayZoomControls(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getDomStorageEnabled:
                result = Conversions.JavaToAir_Boolean(WebSettings_getDomStorageEnabled(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setDomStorageEnabled:
                WebSettings_setDomStorageEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getJavaScriptEnabled:
                result = Conversions.JavaToAir_Boolean(WebSettings_getJavaScriptEnabled(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setJavaScriptEnabled:
                WebSettings_setJavaScriptEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getLoadWithOverviewMode:
                result = Conversions.JavaToAir_Boolean(WebSettings_getLoadWithOverviewMode(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setLoadWithOverviewMode:
                WebSettings_setLoadWithOverviewMode(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getLoadsImagesAutomatically:
                result = Conversions.JavaToAir_Boolean(WebSettings_getLoadsImagesAutomatically(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setLoadsImagesAutomatically:
                WebSettings_setLoadsImagesAutomatically(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getMediaPlaybackRequiresUserGesture:
                result = Conversions.JavaToAir_Boolean(WebSettings_getMediaPlaybackRequiresUserGesture(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setMediaPlaybackRequiresUserGesture:
                WebSettings_setMediaPlaybackRequiresUserGesture(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getMinimumFontSize:
                result = Conversions.JavaToAir_Integer(WebSettings_getMinimumFontSize(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setMinimumFontSize:
                WebSettings_setMinimumFontSize(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getMinimumLogicalFontSize:
                result = Conversions.JavaToAir_Integer(WebSettings_getMinimumLogicalFontSize(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setMinimumLogicalFontSize:
                WebSettings_setMinimumLogicalFontSize(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getMixedContentMode:
                // Mixed content mode travels as the codes 0 to 2; the two conversion helpers hold
                // the mapping.
                result = Conversions.JavaToAir_Integer(WebSettings_getMixedContentMode(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setMixedContentMode:
                WebSettings_setMixedContentMode(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getOffscreenPreRaster:
                result = Conversions.JavaToAir_Boolean(WebSettings_getOffscreenPreRaster(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setOffscreenPreRaster:
                WebSettings_setOffscreenPreRaster(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getSafeBrowsingEnabled:
                result = Conversions.JavaToAir_Boolean(WebSettings_getSafeBrowsingEnabled(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setSafeBrowsingEnabled:
                WebSettings_setSafeBrowsingEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getSaveFormData:
                result = Conversions.JavaToAir_Boolean(WebSettings_getSaveFormData(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setSaveFormData:
                WebSettings_setSaveFormData(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getTextZoom:
                result = Conversions.JavaToAir_Integer(WebSettings_getTextZoom(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setTextZoom:
                WebSettings_setTextZoom(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;
            case WebSettings_getUseWideViewPort:
                result = Conversions.JavaToAir_Boolean(WebSettings_getUseWideViewPort(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setUseWideViewPort:
                WebSettings_setUseWideViewPort(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_setGeolocationEnabled:
                WebSettings_setGeolocationEnabled(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getGeolocationEnabled:
                result = Conversions.JavaToAir_Boolean(WebSettings_getGeolocationEnabled(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_getSupportZoom:
                result = Conversions.JavaToAir_Boolean(WebSettings_getSupportZoom(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebSettings_setSupportZoom:
                WebSettings_setSupportZoom(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case WebSettings_getSupportMultipleWindows:
                result = Conversions.JavaToAir_Boolean(WebSettings_getSupportMultipleWindows(Conversions.AirToJava_Integer(args[1])));
                break;

            //------------------------------------------------------------------------------
            //                          WebChromeClient

            case WebChromeClient_getDefaultVideoPoster:
                // Never null for the caller, because the helper substitutes a 1x1 bitmap when the
                // client has no poster.
                result = Conversions.JavaToAir_Bitmap(WebChromeClient_getDefaultVideoPoster(Conversions.AirToJava_Integer(args[1])));
                break;
            case WebChromeClient_getVisitedHistory:
                // Leaves result null; the list arrives later as an
                // ExConst.CHROME_CLIENT_VISITED_HISTORY event.
                WebChromeClient_getVisitedHistory(Conversions.AirToJava_Integer(args[1]));
                break;

            //------------------------------------------------------------------------------
            //                          CookieManager

            case CookieManager_getAcceptCookie:
                result = Conversions.JavaToAir_Boolean(CookieManager_getAcceptCookie());
                break;
            case CookieManager_setAcceptCookie:
                CookieManager_setAcceptCookie(Conversions.AirToJava_Boolean(args[1]));
                break;
            case CookieManager_getAcceptThirdPartyCookies:
                // Third-party cookie policy is set per webview, so this takes an id. The plain
                // accept-cookie switch above is global to the CookieManager instance.
                result = Conversions.JavaToAir_Boolean(CookieManager_getAcceptThirdPartyCookies(Conversions.AirToJava_Integer(args[1])));
                break;
            case CookieManager_setAcceptThirdPartyCookies:
                CookieManager_setAcceptThirdPartyCookies(Conversions.AirToJava_Integer(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;
            case CookieManager_getAllowFileSchemeCookies:
                // File-scheme cookies are handled by static CookieManager methods, so these two
                // branches take no id. The getter reads allowFileSchemeCookies and the setter
                // calls setAcceptFileSchemeCookies.
                result = Conversions.JavaToAir_Boolean(CookieManager.allowFileSchemeCookies());
                break;
            case CookieManager_setAllowFileSchemeCookies:
                CookieManager.setAcceptFileSchemeCookies(Conversions.AirToJava_Boolean(args[1]));
                break;
            case CookieManager_flush:
                CookieManager_flush();
                break;
            case CookieManager_getCookie:
                // The cookie string for the URL is passed through unchanged.
                result = Conversions.JavaToAir_String(CookieManager_getCookie(Conversions.AirToJava_String(args[1])));
                break;
            case CookieManager_setCookie:
                CookieManager_setCookie(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2]));
                break;
            case CookieManager_hasCookies:
                result = Conversions.JavaToAir_Boolean(CookieManager_hasCookies());
                break;
            case CookieManager_removeAllCookies:
                CookieManager_removeAllCookies();
                break;
            case CookieManager_removeSessionCookies:
                CookieManager_removeSessionCookies();
                break;

            //------------------------------------------------------------------------------
            //                          Embedded Browser

            case isEmbeddedBrowserSupported:
                result = Conversions.JavaToAir_Boolean(isEmbeddedBrowserSupported());
                break;
            case initEmbeddedBrowser:
                initEmbeddedBrowser(Conversions.AirToJava_String(args[1]));
                break;
            case disposeEmbeddedBrowser:
                disposeEmbeddedBrowser();
                break;
            case bindEmbeddedBrowserService:
                // Binding connects the helper to the custom tabs service. Both branches rely on
                // initEmbeddedBrowser having created the helper.
                mCustomTabActivityHelper.bindCustomTabsService(_activity);
                break;
            case unbindEmbeddedBrowserService:
                mCustomTabActivityHelper.unbindCustomTabsService(_activity);
                break;
            case openEmbeddedBrowser:
                // args[1] is the URL and args[2] a JSON settings string. The boolean is false when
                // the helper is missing or the settings cannot be read.
                result = Conversions.JavaToAir_Boolean( openEmbeddedBrowser(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2])) );
                break;

            //------------------------------------------------------------------------------
            //                          WebViewDatabase

            case WebViewDatabase_clearFormData:
                WebViewDatabase.getInstance(_activity).clearFormData();
                break;
            case WebViewDatabase_clearHttpAuthUsernamePassword:
                WebViewDatabase.getInstance(_activity).clearHttpAuthUsernamePassword();
                break;
            case WebViewDatabase_getHttpAuthUsernamePassword:
                // Returns the JSON text of an object. It is {} below API 26 or when no credentials
                // are stored, and otherwise an object with username and password keys.
                result = Conversions.JavaToAir_String( WebViewDatabase_getHttpAuthUsernamePassword(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_String(args[2])).toString() );
                break;
            case WebViewDatabase_hasFormData:
                result = Conversions.JavaToAir_Boolean(WebViewDatabase.getInstance(_activity).hasFormData());
                break;
            case WebViewDatabase_hasHttpAuthUsernamePassword:
                result = Conversions.JavaToAir_Boolean(WebViewDatabase.getInstance(_activity).hasHttpAuthUsernamePassword());
                break;
            case WebViewDatabase_setHttpAuthUsernamePassword:
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // Arguments are host, realm, username and password, in that order. Below API
                    // 26 nothing is stored and no error is reported.
                    WebViewDatabase.getInstance(_activity).setHttpAuthUsernamePassword(
                            Conversions.AirToJava_String(args[1]),
                            Conversions.AirToJava_String(args[2]),
                            Conversions.AirToJava_String(args[3]),
                            Conversions.AirToJava_String(args[4])
                    );
                }
                break;
        }

        // null for every command whose branch does not assign result.
        return result;
    }


    /**
     * Constant names are the exact command strings the caller sends, because call resolves them
     * with valueOf. Renaming a constant breaks any caller that still sends the old name.
     */
    private enum commands{
        isTestVersion,
        initAne,
        initNewInstance,
        closeWebView,
        hideWebView,
        setPosition,
        listenToTouchEvents,
        listenToPageStartingEvent,
        continueLoadingTheURL,
        listenToScrollingEvent,
        callJS,
        addView,
        addJavascriptInterface,
        canGoBack,
        canGoBackOrForward,
        canGoForward,
        clearCache,
        clearFormData,
        clearHistory,
        clearSslPreferences,
        copyBackForwardList,
        createPrintDocumentAdapter,
        destroy,
        evaluateJavascript,
        flingScroll,
        getContentHeight,
        getFavicon,
        getOriginalUrl,
        getProgress,
        getRendererPriorityWaivedWhenNotVisible,
        getRendererRequestedPriority,
        getTitle,
        getUrl,
        goBack,
        goBackOrForward,
        goForward,
        invokeZoomPicker,
        isPrivateBrowsingEnabled,
        loadData,
        loadUrl,
        stopLoad,
        onPause,
        onResume,
        pageDown,
        pageUp,
        pauseTimers,
        resumeTimers,
        postUrl,
        reload,
        stopLoading,
        requestFocus,
        saveWebArchive,
        setBackgroundColor,
        setInitialScale,
        setNetworkAvailable,
        setOverScrollMode,
        setRendererPriorityPolicy,
        setScrollBarStyle,
        zoomBy,
        zoomIn,
        zoomOut,
        getScrollX,
        getScrollY,
        scrollBy,
        scrollTo,
        takeScreenshot,
        showSoftKeyboard,
        setSoftInputMode,
        enableSlowWholeDocumentDraw,
        getSafeBrowsingPrivacyPolicyUrl,
        setSafeBrowsingWhitelist,
        startSafeBrowsing,
        setWebContentsDebuggingEnabled,
        moveTaskToBack,
        // settings
        WebSettings_getAllowContentAccess,
        WebSettings_setAllowContentAccess,
        WebSettings_getAllowFileAccess,
        WebSettings_setAllowFileAccess,
        WebSettings_getAllowFileAccessFromFileURLs,
        WebSettings_setAllowFileAccessFromFileURLs,
        WebSettings_getAllowUniversalAccessFromFileURLs,
        WebSettings_setAllowUniversalAccessFromFileURLs,
        WebSettings_getBlockNetworkImage,
        WebSettings_setBlockNetworkImage,
        WebSettings_getBlockNetworkLoads,
        WebSettings_setBlockNetworkLoads,
        WebSettings_getBuiltInZoomControls,
        WebSettings_setBuiltInZoomControls,
        WebSettings_getCacheMode,
        WebSettings_setCacheMode,
        WebSettings_setAppCacheEnabled,
        WebSettings_setAppCachePath,
        WebSettings_getCursiveFontFamily,
        WebSettings_setCursiveFontFamily,
        WebSettings_getFantasyFontFamily,
        WebSettings_setFantasyFontFamily,
        WebSettings_getFixedFontFamily,
        WebSettings_setFixedFontFamily,
        WebSettings_getSansSerifFontFamily,
        WebSettings_setSansSerifFontFamily,
        WebSettings_getSerifFontFamily,
        WebSettings_setSerifFontFamily,
        WebSettings_getStandardFontFamily,
        WebSettings_setStandardFontFamily,
        WebSettings_getDatabaseEnabled,
        WebSettings_setDatabaseEnabled,
        WebSettings_getDefaultFixedFontSize,
        WebSettings_setDefaultFixedFontSize,
        WebSettings_getDefaultFontSize,
        WebSettings_setDefaultFontSize,
        WebSettings_getDefaultTextEncodingName,
        WebSettings_setDefaultTextEncodingName,
        WebSettings_getDefaultUserAgent,
        WebSettings_getUserAgentString,
        WebSettings_setUserAgentString,
        WebSettings_getDisplayZoomControls,
        WebSettings_setDisplayZoomControls,
        WebSettings_getDomStorageEnabled,
        WebSettings_setDomStorageEnabled,
        WebSettings_getJavaScriptEnabled,
        WebSettings_setJavaScriptEnabled,
        WebSettings_getLoadWithOverviewMode,
        WebSettings_setLoadWithOverviewMode,
        WebSettings_getLoadsImagesAutomatically,
        WebSettings_setLoadsImagesAutomatically,
        WebSettings_getMediaPlaybackRequiresUserGesture,
        WebSettings_setMediaPlaybackRequiresUserGesture,
        WebSettings_getMinimumFontSize,
        WebSettings_setMinimumFontSize,
        WebSettings_getMinimumLogicalFontSize,
        WebSettings_setMinimumLogicalFontSize,
        WebSettings_getMixedContentMode,
        WebSettings_setMixedContentMode,
        WebSettings_getOffscreenPreRaster,
        WebSettings_setOffscreenPreRaster,
        WebSettings_getSafeBrowsingEnabled,
        WebSettings_setSafeBrowsingEnabled,
        WebSettings_getSaveFormData,
        WebSettings_setSaveFormData,
        WebSettings_getTextZoom,
        WebSettings_setTextZoom,
        WebSettings_getUseWideViewPort,
        WebSettings_setUseWideViewPort,
        WebSettings_setGeolocationEnabled,
        WebSettings_getGeolocationEnabled,
        WebSettings_getSupportZoom,
        WebSettings_setSupportZoom,
        WebSettings_getSupportMultipleWindows,
        // WebChromeClient
        WebChromeClient_getDefaultVideoPoster,
        WebChromeClient_getVisitedHistory,
        // cookie
        CookieManager_getAcceptCookie,
        CookieManager_setAcceptCookie,
        CookieManager_getAcceptThirdPartyCookies,
        CookieManager_setAcceptThirdPartyCookies,
        CookieManager_getAllowFileSchemeCookies,
        CookieManager_setAllowFileSchemeCookies,
        CookieManager_flush,
        CookieManager_getCookie,
        CookieManager_setCookie,
        CookieManager_hasCookies,
        CookieManager_removeAllCookies,
        CookieManager_removeSessionCookies,

        // Embedded Browser
        isEmbeddedBrowserSupported,
        initEmbeddedBrowser,
        disposeEmbeddedBrowser,
        bindEmbeddedBrowserService,
        unbindEmbeddedBrowserService,
        openEmbeddedBrowser,
        // Web View databse
        WebViewDatabase_clearFormData,
        WebViewDatabase_clearHttpAuthUsernamePassword,
        WebViewDatabase_getHttpAuthUsernamePassword,
        WebViewDatabase_hasFormData,
        WebViewDatabase_hasHttpAuthUsernamePassword,
        WebViewDatabase_setHttpAuthUsernamePassword
    }

    /**
     * Turns scroll reporting on or off inside MyWebView; the scroll events themselves are raised
     * there.
     */
    private void listenToScrollingEvent(int id, boolean value) {
        find_wv(id).listenToScrollingEvent(value);
    }

    /**
     * Builds a JSON array with one object per history entry, in list index order, each with
     * originalurl, title and url keys. org.json drops a key whose value is null, so an entry
     * without a title simply lacks that key. For two visited pages the result looks like
     * [{"originalurl":"…","title":"A","url":"…"},{…}]. If an exception interrupts the loop, the
     * entries added so far are still returned.
     */
    private String copyBackForwardList(int id) {
        WebBackForwardList webviewHistory = find_wv(id).copyBackForwardList();
        JSONArray arr = new JSONArray();
        try {
            int i = 0;
            while (i < webviewHistory.getSize()) {
                WebHistoryItem item = webviewHistory.getItemAtIndex(i);
                JSONObject obj = new JSONObject();
                obj.put("originalurl", item.getOriginalUrl());
                obj.put("title", item.getTitle());
                obj.put("url", item.getUrl());
                arr.put(obj);
                i += 1;
            }
        } catch (Exception e) {
            toTrace(e.getMessage());
        }
        return arr.toString();
    }

    /**
     * Returns an empty object below API 26 or when the database has no entry for the host and
     * realm. Otherwise index 0 of the returned array becomes username and index 1 becomes
     * password.
     */
    private JSONObject WebViewDatabase_getHttpAuthUsernamePassword(String host, String realm) {
        JSONObject obj = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] result = WebViewDatabase.getInstance(_activity).getHttpAuthUsernamePassword(host, realm);
            if (result != null) {
                try {
                    obj.put("username", result[0]);
                    obj.put("password", result[1]);
                } catch (JSONException e) {
                    toTrace(e.getMessage());
                }
            }
        }

        return obj;
    }

    private void setSoftInputMode() {
        // SOFT_INPUT_ADJUST_PAN makes the window pan to keep the focused field visible instead of
        // resizing when the keyboard opens. setSoftInputMode replaces the window's previous mode
        // value.
        _activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Reads the settings JSON and builds a custom tab from it. The expected keys are
     * colors.toolbarColor and colors.secondaryToolbarColor, menuItems (an array of strings),
     * actionBtnIcon, actionBtnDescription, enableUrlBarHiding, closeBtnIcon, showTitle,
     * defaultShareMenuItem and isWeakActivity. A missing key, or a color Color.parseColor cannot
     * read, throws; the catch turns that into a trace and false. true only means the tab was
     * handed to CustomTabActivityHelper.openCustomTab.
     */
    private boolean openEmbeddedBrowser(String url, String settingsStr){
        if( mCustomTabActivityHelper == null){
            toTrace("mCustomTabActivityHelper == null");
            return false;
        }

        try {
            final JSONObject obj = new JSONObject(settingsStr);

            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(mCustomTabActivityHelper.getSession());

            intentBuilder.setToolbarColor( Color.parseColor(obj.getJSONObject("colors").getString("toolbarColor")) );

            intentBuilder.setSecondaryToolbarColor( Color.parseColor(obj.getJSONObject("colors").getString("secondaryToolbarColor")) );

            final JSONArray menuItems = obj.getJSONArray("menuItems");
            final int menuLength = menuItems.length();
            // Every menu entry gets its own PendingIntent whose request code and extra are the
            // item's index, so a tap can be traced back to its item. With menuItems
            // ["Copy","Reload"], a tap on the first reports 0 and on the second reports 1. Each
            // element must be a string, since the cast fails otherwise.
            for(int i=0; i<menuLength; i++){
                intentBuilder.addMenuItem(
                        (String) menuItems.get(i),
                        createPendingIntent(i)
                );
            }

            String actionBtnIcon = obj.getString("actionBtnIcon");
            // The action button is added only for icon names longer than one character, and
            // actionBtnDescription is read only then. Its PendingIntent carries -1, which sets it
            // apart from the menu indexes that start at 0.
            if ( actionBtnIcon.length() > 1 ) {
                intentBuilder.setActionButton(
                        BitmapFactory.decodeResource(
                                _activity.getResources(),
                                _activity.getResources().getIdentifier(
                                        actionBtnIcon,
                                        "drawable",
                                        _activity.getPackageName()
                                )
                        ),
                        obj.getString("actionBtnDescription"),
                        createPendingIntent(-1),
                        false
                );
            }

            // Slide animations from this library's resources: the tab enters from the right when
            // opened, and the previous screen slides back in from the left on exit.
            intentBuilder.setStartAnimations(_activity, R.anim.richwebview_slide_in_right, R.anim.richwebview_slide_out_left);
            intentBuilder.setExitAnimations(_activity, R.anim.richwebview_slide_in_left, R.anim.richwebview_slide_out_right);

            if( obj.getBoolean("enableUrlBarHiding") ){
                intentBuilder.enableUrlBarHiding();
            }

            String closeBtnIcon = obj.getString("closeBtnIcon");
            // Any non-empty name is looked up as a drawable in the app package and used as the
            // close icon.
            if( closeBtnIcon.length() > 0 ){
                intentBuilder.setCloseButtonIcon(
                        BitmapFactory.decodeResource(
                                _activity.getResources(),
                                _activity.getResources().getIdentifier(
                                        closeBtnIcon,
                                        "drawable",
                                        _activity.getPackageName()
                                )
                        )
                );
            }

            intentBuilder.setShowTitle(obj.getBoolean("showTitle"));

            if( obj.getBoolean("defaultShareMenuItem") ){
                intentBuilder.addDefaultShareMenuItem();
            }

            CustomTabsIntent customTabsIntent = intentBuilder.build();

            // With isWeakActivity true, the tab's activity is started with
            // FLAG_ACTIVITY_NO_HISTORY, so it is not kept once the user leaves it. setFlags makes
            // that the intent's only flag.
            if( obj.getBoolean("isWeakActivity")){
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }

            CustomTabActivityHelper.openCustomTab(_activity, customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
                @Override
                public void openUri(Activity activity, Uri uri) {
                    // The fallback opens nothing itself. The URI goes to the ActionScript side as
                    // an ExConst.EMBEDDED_BROWSER_FALLBACK event, and that side decides what to do
                    // with it.
                    MyExtension.toDispatch(ExConst.EMBEDDED_BROWSER_FALLBACK, uri.toString());
                }
            });

            return true;
        } catch (Exception e) {
            toTrace(e.getMessage());
            return false;
        }
    }

    /**
     * Builds the broadcast sent to ChromeTabActionBroadcastReceiver for a menu item or for the
     * action button. The request code equals actionSourceId, so each index yields a separate
     * PendingIntent rather than reusing one. The same number is also stored as an int extra keyed
     * by the package name, where the receiver can read it.
     */
    private PendingIntent createPendingIntent(int actionSourceId) {
        Intent actionIntent = new Intent(_activity, ChromeTabActionBroadcastReceiver.class);
        actionIntent.putExtra(_activity.getPackageName(), actionSourceId);
        return PendingIntent.getBroadcast(_activity, actionSourceId,
                actionIntent, 0);
    }

    /**
     * Unbinds the service, detaches the connection callback and drops the helper. After this,
     * openEmbeddedBrowser returns false until initEmbeddedBrowser runs again. Calling it when
     * there is no helper throws NullPointerException.
     */
    private void disposeEmbeddedBrowser(){
        mCustomTabActivityHelper.unbindCustomTabsService(_activity);
        mCustomTabActivityHelper.setConnectionCallback(null);
        mCustomTabActivityHelper = null;
    }

    /**
     * Creates a fresh helper and a connection callback. When the helper reports a connection, the
     * URL given here is passed to mayLaunchUrl so the browser can prepare it in advance. No
     * connection happens until bindEmbeddedBrowserService is called, and a repeated call replaces
     * the helper object held here.
     */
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

    /**
     * Asks the package manager which services in the package named by CHROME_PACKAGE handle the
     * custom tabs service action; support means at least one match. No other package is checked,
     * so the result is false when only other packages provide the service.
     */
    private boolean isEmbeddedBrowserSupported(){
        String CHROME_PACKAGE = "com.android.chrome";
        String SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

        Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(CHROME_PACKAGE);

        List<ResolveInfo> resolveInfos = _activity.getPackageManager().queryIntentServices(serviceIntent, 0);
        return !(resolveInfos == null || resolveInfos.isEmpty());
    }

    //------------------------------------------------------------------------------
    //                          CookieManager
    private void CookieManager_removeSessionCookies(){
        // Below Lollipop nothing is removed and no event follows. From Lollipop on, the result
        // arrives asynchronously as an ExConst.COOKIE_REMOVE_SESSION event whose payload is "true"
        // or "false", built by string concatenation.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    MyExtension.toDispatch(ExConst.COOKIE_REMOVE_SESSION, ""+value);
                }
            });
        }
    }
    private void CookieManager_removeAllCookies(){
        // Follows the same pattern with ExConst.COOKIE_REMOVE_ALL. The callback value is turned
        // into text by concatenation, so a null value would be sent as "null".
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    MyExtension.toDispatch(ExConst.COOKIE_REMOVE_ALL, ""+value);
                }
            });
        }
    }
    private boolean CookieManager_hasCookies(){
        return CookieManager.getInstance().hasCookies();
    }
    private void CookieManager_setCookie(String url, String value){
        // Only the Lollipop-and-later overload with a callback is used, so on older versions the
        // cookie is not set and no ExConst.COOKIE_SET event is sent. Inside onReceiveValue, the
        // callback's value parameter hides the method's value argument.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setCookie(url, value, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    MyExtension.toDispatch(ExConst.COOKIE_SET, ""+value);
                }
            });
        }
    }
    private String CookieManager_getCookie(String url){
        return CookieManager.getInstance().getCookie(url);
    }
    private void CookieManager_flush(){
        // flush writes cookies held in memory to persistent storage; below Lollipop the call is
        // skipped.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().flush();
        }
    }
    private void CookieManager_setAcceptThirdPartyCookies(int id, boolean allow){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(find_wv(id), allow);
        }
    }
    private boolean CookieManager_getAcceptThirdPartyCookies(int id){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie policy needs the webview itself, hence the lookup by id. Below
            // Lollipop, true is reported without asking.
            return CookieManager.getInstance().acceptThirdPartyCookies(find_wv(id));
        }else{
            return true;
        }
    }
    private void CookieManager_setAcceptCookie(boolean accept){
        // A global switch on the CookieManager instance; no webview id is involved.
        CookieManager.getInstance().setAcceptCookie(accept);
    }
    private boolean CookieManager_getAcceptCookie(){
        return CookieManager.getInstance().acceptCookie();
    }

    //------------------------------------------------------------------------------
    //                          WebChromeClient
    private void WebChromeClient_getVisitedHistory(final int id){
        // The client's getVisitedHistory delivers the list later. The callback packs it as
        // {"id":n,"list":[...]} and dispatches ExConst.CHROME_CLIENT_VISITED_HISTORY. The id is
        // captured from the argument so the ActionScript side can tell webviews apart. A null
        // array makes the loop throw, which the catch turns into a trace, and then no event is
        // sent.
        find_wv(id).getClient_chrome().getVisitedHistory(new ValueCallback<String[]>() {
            @Override
            public void onReceiveValue(String[] values) {
                try {
                    JSONArray arr = new JSONArray();
                    for(String value: values){
                        arr.put(value);
                    }

                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("list", arr);
                    MyExtension.toDispatch(ExConst.CHROME_CLIENT_VISITED_HISTORY, obj.toString());

                }catch (Exception e){
                    toTrace(e.getMessage());
                }
            }
        });
    }

    private Bitmap WebChromeClient_getDefaultVideoPoster(int id){
        // When the client returns no poster, a blank 1x1 ARGB_8888 bitmap is substituted so the
        // conversion always receives a bitmap.
        Bitmap bm = find_wv(id).getClient_chrome().getDefaultVideoPoster();
        if( bm == null){
            bm = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        }
        return bm;
    }

    //------------------------------------------------------------------------------
    //                          WebSettings

    private boolean WebSettings_getSupportMultipleWindows(int id){
        // initNewInstance turns multiple windows off for every new webview, and no command turns
        // the setting back on.
        return find_wv(id).getSettings().supportMultipleWindows();
    }
    private void WebSettings_setSupportZoom(int id, boolean support){
        find_wv(id).getSettings().setSupportZoom(support);
    }
    private boolean WebSettings_getSupportZoom(int id){
        return find_wv(id).getSettings().supportZoom();
    }
    private boolean WebSettings_getGeolocationEnabled(int id){
        // Reads the flag MyWebView keeps for itself, not the value in WebSettings. The setter
        // below writes both, so they agree as long as changes go through that setter.
        return find_wv(id).getGeolocationEnabled();
    }
    private void WebSettings_setGeolocationEnabled(int id, boolean flag){
        find_wv(id).setGeolocationEnabled(flag);
        find_wv(id).getSettings().setGeolocationEnabled(flag);
    }
    private void WebSettings_setUseWideViewPort(int id, boolean use){
        find_wv(id).getSettings().setUseWideViewPort(use);
    }
    private boolean WebSettings_getUseWideViewPort(int id) {
        return find_wv(id).getSettings().getUseWideViewPort();
    }
    private void WebSettings_setTextZoom(int id, int textZoom){
        find_wv(id).getSettings().setTextZoom(textZoom);
    }
    private int WebSettings_getTextZoom(int id){
        return find_wv(id).getSettings().getTextZoom();
    }
    private void WebSettings_setSaveFormData(int id, boolean save){
        find_wv(id).getSettings().setSaveFormData(save);
    }
    private boolean WebSettings_getSaveFormData(int id){
        return find_wv(id).getSettings().getSaveFormData();
    }
    private void WebSettings_setSafeBrowsingEnabled(int id, boolean enabled){
        // Safe browsing settings are used only from API 26. Below that, the setter does nothing
        // and the getter reports false.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            find_wv(id).getSettings().setSafeBrowsingEnabled(enabled);
        }
    }
    private boolean WebSettings_getSafeBrowsingEnabled(int id){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return find_wv(id).getSettings().getSafeBrowsingEnabled();
        }
        return false;
    }
    private void WebSettings_setOffscreenPreRaster(int id, boolean enabled){
        // Offscreen pre-raster is used only from API 23. Below that, the setter is skipped and the
        // getter reports false.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            find_wv(id).getSettings().setOffscreenPreRaster(enabled);
        }
    }
    private boolean WebSettings_getOffscreenPreRaster(int id){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return find_wv(id).getSettings().getOffscreenPreRaster();
        }
        return false;
    }
    private void WebSettings_setMixedContentMode(int id, int mode){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resolvedMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
            // ActionScript sends 0, 1 or 2, which are mapped to the platform constants. Any other
            // value keeps resolvedMode at MIXED_CONTENT_ALWAYS_ALLOW.
            switch (mode) {
                case 0:
                    resolvedMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
                    break;
                case 1:
                    resolvedMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                    break;
                case 2:
                    resolvedMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
                    break;
            }
            find_wv(id).getSettings().setMixedContentMode(resolvedMode);
        }
    }
    /**
     * Reverses the setter's mapping: ALWAYS_ALLOW gives 0, NEVER_ALLOW gives 1 and
     * COMPATIBILITY_MODE gives 2. Below Lollipop, or for a platform value outside those three, 0
     * is returned.
     */
    private int WebSettings_getMixedContentMode(int id){
        int mode = 0;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (find_wv(id).getSettings().getMixedContentMode()) {
                case WebSettings.MIXED_CONTENT_ALWAYS_ALLOW:
                    mode = 0;
                    break;
                case WebSettings.MIXED_CONTENT_NEVER_ALLOW:
                    mode = 1;
                    break;
                case WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE:
                    mode = 2;
                    break;
            }
        }
        return mode;
    }
    private void WebSettings_setMinimumLogicalFontSize(int id, int size){
        find_wv(id).getSettings().setMinimumLogicalFontSize(size);
    }
    private int WebSettings_getMinimumLogicalFontSize(int id){
        return find_wv(id).getSettings().getMinimumLogicalFontSize();
    }
    private void WebSettings_setMinimumFontSize(int id, int size){
        find_wv(id).getSettings().setMinimumFontSize(size);
    }
    private int WebSettings_getMinimumFontSize(int id){
        return find_wv(id).getSettings().getMinimumFontSize();
    }
    private void WebSettings_setMediaPlaybackRequiresUserGesture(int id, boolean require){
        find_wv(id).getSettings().setMediaPlaybackRequiresUserGesture(require);
    }
    private boolean WebSettings_getMediaPlaybackRequiresUserGesture(int id){
        return find_wv(id).getSettings().getMediaPlaybackRequiresUserGesture();
    }
    private void WebSettings_setLoadsImagesAutomatically(int id, boolean flag){
        find_wv(id).getSettings().setLoadsImagesAutomatically(flag);
    }
    private boolean WebSettings_getLoadsImagesAutomatically(int id){
        return find_wv(id).getSettings().getLoadsImagesAutomatically();
    }
    private void WebSettings_setLoadWithOverviewMode(int id, boolean overview) {
        find_wv(id).getSettings().setLoadWithOverviewMode(overview);
    }
    private boolean WebSettings_getLoadWithOverviewMode(int id){
        return find_wv(id).getSettings().getLoadWithOverviewMode();
    }
    private boolean WebSettings_getJavaScriptEnabled(int id){
        return find_wv(id).getSettings().getJavaScriptEnabled();
    }
    private void WebSettings_setJavaScriptCanOpenWindowsAutomatically(int id, boolean flag){
        find_wv(id).getSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
    }
    private boolean WebSettings_getJavaScriptCanOpenWindowsAutomatically(int id){
        return find_wv(id).getSettings().getJavaScriptCanOpenWindowsAutomatically();
    }
    private void WebSettings_setDomStorageEnabled(int id, boolean flag){
        find_wv(id).getSettings().setDomStorageEnabled(flag);
    }
    private boolean WebSettings_getDomStorageEnabled(int id){
        return find_wv(id).getSettings().getDomStorageEnabled();
    }
    private void WebSettings_setDisplayZoomControls(int id, boolean enabled){
        find_wv(id).getSettings().setDisplayZoomControls(enabled);
    }
    private boolean WebSettings_getDisplayZoomControls(int id){
        return find_wv(id).getSettings().getDisplayZoomControls();
    }
    private void WebSettings_setUserAgentString(int id, String ua){
        find_wv(id).getSettings().setUserAgentString(ua);
    }
    private String WebSettings_getUserAgentString(int id){
        return find_wv(id).getSettings().getUserAgentString();
    }
    private String WebSettings_getDefaultUserAgent(){
        // Needs no webview, because the default user agent comes from the application context; it
        // can therefore be read before any initNewInstance.
        return WebSettings.getDefaultUserAgent(_activity.getApplicationContext());
    }
    private void WebSettings_setDefaultTextEncodingName(int id, String encoding){
        find_wv(id).getSettings().setDefaultTextEncodingName(encoding);
    }
    private String WebSettings_getDefaultTextEncodingName(int id){
        return find_wv(id).getSettings().getDefaultTextEncodingName();
    }
    private void WebSettings_setDefaultFontSize(int id, int size){
        find_wv(id).getSettings().setDefaultFontSize(size);
    }
    private int WebSettings_getDefaultFontSize(int id){
        return find_wv(id).getSettings().getDefaultFontSize();
    }
    private void WebSettings_setDefaultFixedFontSize(int id, int size){
        find_wv(id).getSettings().setDefaultFixedFontSize(size);
    }
    private int WebSettings_getDefaultFixedFontSize(int id){
        return find_wv(id).getSettings().getDefaultFixedFontSize();
    }
    private void WebSettings_setDatabaseEnabled(int id, boolean flag){
        find_wv(id).getSettings().setDatabaseEnabled(flag);
    }
    private boolean WebSettings_getDatabaseEnabled(int id){
        return find_wv(id).getSettings().getDatabaseEnabled();
    }
    private void WebSettings_setStandardFontFamily(int id, String font){
        find_wv(id).getSettings().setStandardFontFamily(font);
    }
    private String WebSettings_getStandardFontFamily(int id){
        return find_wv(id).getSettings().getStandardFontFamily();
    }
    private void WebSettings_setSerifFontFamily(int id, String font){
        find_wv(id).getSettings().setSerifFontFamily(font);
    }
    private String WebSettings_getSerifFontFamily(int id){
        return find_wv(id).getSettings().getSerifFontFamily();
    }
    private void WebSettings_setSansSerifFontFamily(int id, String font){
        find_wv(id).getSettings().setSansSerifFontFamily(font);
    }
    private String WebSettings_getSansSerifFontFamily(int id){
        return find_wv(id).getSettings().getSansSerifFontFamily();
    }
    private void WebSettings_setFixedFontFamily(int id, String font){
        find_wv(id).getSettings().setFixedFontFamily(font);
    }
    private String WebSettings_getFixedFontFamily(int id){
        return find_wv(id).getSettings().getFixedFontFamily();
    }
    private void WebSettings_setFantasyFontFamily(int id, String font){
        find_wv(id).getSettings().setFantasyFontFamily(font);
    }
    private String WebSettings_getFantasyFontFamily(int id){
        return find_wv(id).getSettings().getFantasyFontFamily();
    }
    private void WebSettings_setCursiveFontFamily(int id, String font){
        find_wv(id).getSettings().setCursiveFontFamily(font);
    }
    private String WebSettings_getCursiveFontFamily(int id){
        return find_wv(id).getSettings().getCursiveFontFamily();
    }
    /**
     * Both app cache calls pass their values through unchanged, and no command reads these values
     * back.
     */
    private void WebSettings_setAppCachePath(int id, String appCachePath){
        find_wv(id).getSettings().setAppCachePath(appCachePath);
    }
    private void WebSettings_setAppCacheEnabled(int id, boolean flag){
        find_wv(id).getSettings().setAppCacheEnabled(flag);
    }
    private void WebSettings_setCacheMode(int id, int mode){
        int resolvedMode = WebSettings.LOAD_DEFAULT;
        // ActionScript uses -1 to 3. Any other value leaves resolvedMode at LOAD_DEFAULT.
        switch(mode){
            case -1:
                resolvedMode = WebSettings.LOAD_DEFAULT;
                break;
            case 0:
                resolvedMode = WebSettings.LOAD_NORMAL;
                break;
            case 1:
                resolvedMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;
            case 2:
                resolvedMode = WebSettings.LOAD_NO_CACHE;
                break;
            case 3:
                resolvedMode = WebSettings.LOAD_CACHE_ONLY;
                break;
        }
        find_wv(id).getSettings().setCacheMode(resolvedMode);
    }
    /**
     * Inverse of WebSettings_setCacheMode. For example, a setter call with 2 stores LOAD_NO_CACHE,
     * and this getter then returns 2. Any platform value outside the five handled constants
     * returns -1, the same code as LOAD_DEFAULT.
     */
    private int WebSettings_getCacheMode(int id){
        int mode = -1;
        switch(find_wv(id).getSettings().getCacheMode()){
            case WebSettings.LOAD_DEFAULT:
                mode = -1;
                break;
            case WebSettings.LOAD_NORMAL:
                mode = 0;
                break;
            case WebSettings.LOAD_CACHE_ELSE_NETWORK:
                mode = 1;
                break;
            case WebSettings.LOAD_NO_CACHE:
                mode = 2;
                break;
            case WebSettings.LOAD_CACHE_ONLY:
                mode = 3;
                break;
        }
        return mode;
    }
    private void WebSettings_setBuiltInZoomControls(int id, boolean enabled){
        find_wv(id).getSettings().setBuiltInZoomControls(enabled);
    }
    private boolean WebSettings_getBuiltInZoomControls(int id){
        return find_wv(id).getSettings().getBuiltInZoomControls();
    }
    private void WebSettings_setBlockNetworkLoads(int id, boolean flag){
        find_wv(id).getSettings().setBlockNetworkLoads(flag);
    }
    private boolean WebSettings_getBlockNetworkLoads(int id){
        return find_wv(id).getSettings().getBlockNetworkLoads();
    }
    private void WebSettings_setBlockNetworkImage(int id, boolean flag){
        find_wv(id).getSettings().setBlockNetworkImage(flag);
    }
    private boolean WebSettings_getBlockNetworkImage(int id){
        return find_wv(id).getSettings().getBlockNetworkImage();
    }
    private void WebSettings_setAllowUniversalAccessFromFileURLs(int id, boolean flag){
        find_wv(id).getSettings().setAllowUniversalAccessFromFileURLs(flag);
    }
    private boolean WebSettings_getAllowUniversalAccessFromFileURLs(int id){
        return find_wv(id).getSettings().getAllowUniversalAccessFromFileURLs();
    }
    private void WebSettings_setAllowFileAccessFromFileURLs(int id, boolean flag){
        find_wv(id).getSettings().setAllowFileAccessFromFileURLs(flag);
    }
    private boolean WebSettings_getAllowFileAccessFromFileURLs(int id){
        return find_wv(id).getSettings().getAllowFileAccessFromFileURLs();
    }
    private void WebSettings_setAllowFileAccess(int id, boolean allow){
        find_wv(id).getSettings().setAllowFileAccess(allow);
    }
    private boolean WebSettings_getAllowFileAccess(int id){
        return find_wv(id).getSettings().getAllowFileAccess();
    }
    private void WebSettings_setAllowContentAccess(int id, boolean allow){
        find_wv(id).getSettings().setAllowContentAccess(allow);
    }
    private boolean WebSettings_getAllowContentAccess(int id){
        return find_wv(id).getSettings().getAllowContentAccess();
    }

    /**
     * With true, the input method is asked to toggle the keyboard with SHOW_FORCED, and the root
     * view then requests focus. With false, the keyboard is hidden from the window of the focused
     * view.
     */
    private void showSoftKeyboard(boolean value){
        InputMethodManager im = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(value){
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            _activity.getWindow().getDecorView().getRootView().requestFocus();
        }else{
            // With nothing focused, the decor view's window is the one to hide the keyboard from.
            View focus = _activity.getCurrentFocus();
            im.hideSoftInputFromWindow((focus != null ? focus : _activity.getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /**
     * Registers a global layout listener on the decor view that compares the visible display frame
     * with the root view height after every layout pass. Only changes are reported: an
     * ExConst.KEYBOARD_VISIBILITY event with "true" or "false" is dispatched when the state flips,
     * not on every pass.
     */
    private void findOutIfKeyboardIsVisible(){
        final View decorView = _activity.getWindow().getDecorView();
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals. The array reference stays final while its element records the last reported
        // state, starting from closed.
        final Boolean[] lastStatus = {false};

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                //r will be populated with the coordinates of your view that area still visible.
                int screenHeight = decorView.getRootView().getHeight();
                // The part of the screen below the visible frame is taken as the keyboard height.
                // With a root height of 2000 and a visible bottom of 1300 the difference is 700,
                // which is above 2000 * 0.15 = 300, so the keyboard counts as open. A bottom of
                // 1900 gives 100, which counts as closed.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if(!lastStatus[0]){
                        lastStatus[0] = true;
                        MyExtension.toDispatch(ExConst.KEYBOARD_VISIBILITY, "true");
                    }
                }
                else {
                    // keyboard is closed
                    if(lastStatus[0]){
                        lastStatus[0] = false;
                        MyExtension.toDispatch(ExConst.KEYBOARD_VISIBILITY, "false");
                    }
                }
            }
        });

    }

    //----------------------------------------------------------------------

    private boolean zoomOut(int id){
        return find_wv(id).zoomOut();
    }
    private boolean zoomIn(int id){
        return find_wv(id).zoomIn();
    }
    private void zoomBy(int id, double zoomFactor){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // zoomBy is called only from Lollipop on, and the double from ActionScript is narrowed
            // to float.
            find_wv(id).zoomBy((float)zoomFactor);
        }
    }
    private void setWebContentsDebuggingEnabled(boolean enabled){
        // A static, process-wide switch that affects every webview, so no id is taken.
        MyWebView.setWebContentsDebuggingEnabled(enabled);
    }
    private void setScrollBarStyle(int id, int style){
        int scrollStyle = View.SCROLLBARS_INSIDE_OVERLAY;
        // Styles 0 to 3 map to the four View scrollbar styles. Any other value keeps the first.
        switch(style){
            case 0:
                scrollStyle = View.SCROLLBARS_INSIDE_OVERLAY;
                break;
            case 1:
                scrollStyle = View.SCROLLBARS_INSIDE_INSET;
                break;
            case 2:
                scrollStyle = View.SCROLLBARS_OUTSIDE_OVERLAY;
                break;
            case 3:
                scrollStyle = View.SCROLLBARS_OUTSIDE_INSET;
                break;
        }
        find_wv(id).setScrollBarStyle(scrollStyle);
    }
    private void startSafeBrowsing(){
        // From API 27, safe browsing is started with the activity, and ExConst.START_SAFE_BROWSING
        // carries the callback's boolean as text. On older versions nothing runs and no event
        // follows.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            MyWebView.startSafeBrowsing(_activity, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    MyExtension.toDispatch(ExConst.START_SAFE_BROWSING, ""+value);
                }
            });
        }
    }
    private void setSafeBrowsingWhitelist(ArrayList<String> list){
        // Also runs only from API 27. The list is handed over as a whole, and the outcome arrives
        // as an ExConst.SAFE_BROWSING_WHITE_LIST event with the boolean as text.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            MyWebView.setSafeBrowsingWhitelist(list, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    MyExtension.toDispatch(ExConst.SAFE_BROWSING_WHITE_LIST, ""+value);
                }
            });
        }
    }
    private void setRendererPriorityPolicy(int id, int rendererRequestedPriority, boolean waivedWhenNotVisible){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int priority = WebView.RENDERER_PRIORITY_WAIVED;
            // 0, 1 and 2 map to the waived, bound and important priorities. Any other value passes
            // the waived one.
            switch(rendererRequestedPriority){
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

            // Below API 26 the whole call is skipped, including the waivedWhenNotVisible flag.
            find_wv(id).setRendererPriorityPolicy(priority, waivedWhenNotVisible);
        }
    }
    private void setOverScrollMode(int id, int mode){
        int resolvedMode = View.OVER_SCROLL_ALWAYS;
        // 0, 1 and 2 map to always, if-content-scrolls and never. Any other value keeps always.
        switch(mode){
            case 0:
                resolvedMode = View.OVER_SCROLL_ALWAYS;
                break;
            case 1:
                resolvedMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS;
                break;
            case 2:
                resolvedMode = View.OVER_SCROLL_NEVER;
                break;
        }
        find_wv(id).setOverScrollMode(resolvedMode);
    }
    private void setNetworkAvailable(int id, boolean networkUp){
        find_wv(id).setNetworkAvailable(networkUp);
    }
    private void setInitialScale(int id, int scaleInPercent){
        find_wv(id).setInitialScale(scaleInPercent);
    }
    private void setDataDirectorySuffix(String suffix){
    }
    private void setBackgroundColor(int id, String color){
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException otherwise. Nothing catches that exception here, so it leaves
        // call.
        find_wv(id).setBackgroundColor(Color.parseColor(color));
    }
    private void saveWebArchive(final int id, String basename, boolean autoname){
        // The archive is written asynchronously. The callback packs {"id":n,"value":...} and sends
        // ExConst.SAVE_WEB_ARCHIVE; org.json omits the value key when value is null.
        find_wv(id).saveWebArchive(basename, autoname, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("value", value);
                    MyExtension.toDispatch(ExConst.SAVE_WEB_ARCHIVE, obj.toString());
                }catch (Exception e){
                    toTrace(e.getMessage());
                }
            }
        });
    }
    /**
     * Directions 0 to 3 map to up, down, left and right; any other number falls back to up. The
     * returned boolean tells whether the webview or one of its descendants took focus.
     */
    private boolean requestFocus(int id, int direction){
        int resolvedDirection = View.FOCUS_UP;

        switch(direction){
            case 0:
                resolvedDirection = View.FOCUS_UP;
                break;
            case 1:
                resolvedDirection = View.FOCUS_DOWN;
                break;
            case 2:
                resolvedDirection = View.FOCUS_LEFT;
                break;
            case 3:
                resolvedDirection = View.FOCUS_RIGHT;
                break;
        }

        return find_wv(id).requestFocus(resolvedDirection);
    }
    private void reload(int id){
        find_wv(id).reload();
    }
    private void postUrl(int id, final String url, final String postData){
        // postData must be Base64 text without line breaks. It is decoded to the raw request body,
        // so "YT0x" posts the three bytes of a=1. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException out of call.
        byte[] bytes = Base64.decode(postData, Base64.NO_WRAP);
        find_wv(id).postUrl(url, bytes);
    }
    private void resumeTimers(int id){
        find_wv(id).resumeTimers();
    }
    private void pauseTimers(int id){
        find_wv(id).pauseTimers();
    }
    private void pageUp(int id, boolean top){
        find_wv(id).pageUp(top);
    }
    private void pageDown(int id, boolean bottom){
        find_wv(id).pageDown(bottom);
    }
    private void onResume(int id){
        find_wv(id).onResume();
    }
    private void onPause(int id){
        find_wv(id).onPause();
    }
    private void stopLoad(int id){
        // After stopLoading, an empty URL is loaded as well. closeWebView uses the same empty load
        // to stop data.
        find_wv(id).stopLoading();
        find_wv(id).loadUrl("");
    }
    private void loadUrl(int id, final String url){
        find_wv(id).loadUrl(url);
    }
    /**
     * Expects a JSON object in which baseUrl, historyUrl, mimeType, data and encoding are all
     * present as strings. Empty baseUrl, historyUrl or mimeType become null, which leaves those
     * choices to loadDataWithBaseURL. For
     * {"baseUrl":"","historyUrl":"","mimeType":"text/html","data":"<p>hi</p>","encoding":"UTF-8"},
     * the page loads with no base URL. A missing key or invalid JSON is only traced, and nothing
     * is loaded.
     */
    private void loadData(int id, String rawData){
        toTrace("loadData... BEGIN");
        try {
            JSONObject data = new JSONObject(rawData);
            String baseUrl = data.getString("baseUrl");
            if( baseUrl.length() < 1){
                baseUrl = null;
            }
            String historyUrl = data.getString("historyUrl");
            if( historyUrl.length() < 1){
                historyUrl = null;
            }
            String mimeType = data.getString("mimeType");
            if( mimeType.length() < 1){
                mimeType = null;
            }

            find_wv(id).loadDataWithBaseURL(
                    baseUrl,
                    data.getString("data"),
                    mimeType,
                    data.getString("encoding"),
                    historyUrl
            );

        }catch (Exception e){
            toTrace(e.getMessage());
        }
        toTrace("loadData... END");
    }
    private String getUrl(int id){
        return find_wv(id).getUrl();
    }
    private String getTitle(int id){
        return find_wv(id).getTitle();
    }
    private String getSafeBrowsingPrivacyPolicyUrl(){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            // Used only from API 27. The Uri is returned as text, and an empty string stands for
            // an unsupported version.
            return MyWebView.getSafeBrowsingPrivacyPolicyUrl().toString();
        }
        return "";
    }
    private int getRendererRequestedPriority(int id){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Returns the platform priority constant as it is, unlike setRendererPriorityPolicy,
            // which takes the codes 0 to 2. -1 is reported below API 26.
            return find_wv(id).getRendererRequestedPriority();
        }
        return -1;
    }
    private boolean getRendererPriorityWaivedWhenNotVisible(int id){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return find_wv(id).getRendererPriorityWaivedWhenNotVisible();
        }
        return false;
    }
    private int getProgress(int id){
        return find_wv(id).getProgress();
    }
    private String getOriginalUrl(int id){
        return find_wv(id).getOriginalUrl();
    }
    private Bitmap getFavicon(int id){
        // May be null when the page has no favicon; the value is passed on unchanged.
        return find_wv(id).getFavicon();
    }
    private void flingScroll(int id, int vx, int vy){
        find_wv(id).flingScroll(vx, vy);
    }
    private void evaluateJavascript(final int id, String script){
        // The script's result arrives later on the callback and is sent as ExConst.EVALUATE_JS
        // with {"id":n,"value":...}, where value is the string the webview hands back. The id is
        // captured so results from several webviews can be told apart.
        find_wv(id).evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("value", value);
                    MyExtension.toDispatch(ExConst.EVALUATE_JS, obj.toString());
                }catch (Exception e){
                    toTrace(e.getMessage());
                }
            }
        });
    }
    /**
     * Lollipop and later use the adapter that takes a document name; older versions use the
     * no-argument form. Either adapter is wrapped in PrintDocumentAdapterWrapper and handed to the
     * PrintManager under documentName with default attributes, which starts the system print flow.
     */
    private void createPrintDocumentAdapter(int id, String documentName){
        PrintDocumentAdapter printAdapter;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            printAdapter = new PrintDocumentAdapterWrapper( find_wv(id).createPrintDocumentAdapter(documentName) );
        }else{
            printAdapter = new PrintDocumentAdapterWrapper( find_wv(id).createPrintDocumentAdapter() );
        }

        PrintManager printManager = (PrintManager) _activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(documentName, printAdapter, new PrintAttributes.Builder().build());
    }
    private void clearSslPreferences(int id){
        find_wv(id).clearSslPreferences();
    }
    private void clearHistory(int id){
        find_wv(id).clearHistory();
    }
    private void clearFormData(int id){
        find_wv(id).clearFormData();
    }
    private void clearCache(int id, boolean includeDiskFiles){
        // includeDiskFiles decides whether files on disk are cleared too. The cache belongs to the
        // application, so clearing it through one webview also affects the others.
        find_wv(id).clearCache(includeDiskFiles);
    }
    private boolean canGoForward(int id){
        return find_wv(id).canGoForward();
    }
    private boolean canGoBackOrForward(int id, int steps){
        // steps is negative for back and positive for forward; for example, -2 asks whether an
        // entry two steps back exists.
        return find_wv(id).canGoBackOrForward(steps);
    }
    private boolean canGoBack(int id){
        return find_wv(id).canGoBack();
    }
    private void WebSettings_setJavaScriptEnabled(int id, boolean value){
        find_wv(id).getSettings().setJavaScriptEnabled(value);
    }
    /**
     * Creates the webview's JsHandler only when it has none yet, so repeated calls reuse the same
     * handler.
     */
    private void addJavascriptInterface(int id){
        toTrace("addJavascriptInterface.... BEGIN");

        MyWebView webview = find_wv(id);

        // each MyWebView gets its own JsHandler instance
        if( webview.get_jsHandler() == null ) webview.set_jsHandler(_activity, webview);

        // Exposes the handler to page scripts under the name NativeBridge. Pages see it once they
        // load after this call.
        webview.addJavascriptInterface(webview.get_jsHandler(), "NativeBridge");
        toTrace("addJavascriptInterface.... END");
    }
    private void callJS(int id, String str){
        // Delegates to the webview's JsHandler, which addJavascriptInterface creates when it is
        // missing. Without a handler this call throws NullPointerException.
        find_wv(id).get_jsHandler().callJS(str);
    }
    /**
     * Attaches the frame to the activity's content with the stored LayoutParams, then puts the
     * webview inside the frame. A view can have only one parent, so a second addView for the same
     * id throws IllegalStateException.
     */
    private void addView(int id){
        toTrace("addView... BEGIN");
        MyWebView webview = find_wv(id);
        FrameLayout fl = find_fl(id);
        FrameLayout.LayoutParams lp = find_lp(id);

        _activity.addContentView( fl, lp );
        fl.addView(webview);
        toTrace("addView... END");
    }
    /**
     * When enabled, each ACTION_DOWN sends ExConst.TOUCH with the id and with x and y relative to
     * the webview, for example {"id":0,"x":12.5,"y":40.0}. The listener returns false, so the
     * webview still handles the touch itself. Passing false removes the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void listenToTouchEvents(final int id, boolean value){
        MyWebView webview = find_wv(id);
        if(value){
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if( event.getAction() == MotionEvent.ACTION_DOWN ){
                            JSONObject obj = new JSONObject();
                            obj.put("id", id);
                            obj.put("x", event.getX());
                            obj.put("y", event.getY());
                            MyExtension.toDispatch(ExConst.TOUCH, obj.toString());
                        }
                    }catch (Exception e){
                        toTrace(e.getMessage());
                    }

                    return false;
                }
            });
        }else{
            webview.setOnTouchListener(null);
        }
    }
    /**
     * Edits the same LayoutParams object stored for the id and applies it to the frame again. The
     * top-left gravity from initNewInstance stays, so x and y act as left and top offsets. For
     * example, (10, 20, 300, 400) gives a 300 by 400 frame whose corner is 10 pixels from the left
     * and 20 from the top.
     */
    private void setPosition(int id, int x, int y, int w, int h){
        FrameLayout.LayoutParams lp = find_lp(id);
        lp.width = w;
        lp.height = h;
        lp.setMargins(x, y, 0, 0);

        FrameLayout fl = find_fl(id);
        fl.setLayoutParams(lp);
    }
    /**
     * INVISIBLE keeps the frame's space in the layout but stops drawing it. Focus then moves up
     * from the webview when hiding and down when showing.
     */
    private void hideWebView(int id, boolean value){
        MyWebView webview = find_wv(id);
        FrameLayout fl = find_fl(id);

        if(value){
            fl.setVisibility(View.INVISIBLE);
            webview.requestFocus(View.FOCUS_UP);
        }else{
            fl.setVisibility(View.VISIBLE);
            webview.requestFocus(View.FOCUS_DOWN);
        }
    }
    /**
     * Destroys the webview and empties its frame but keeps every list entry, so other ids stay
     * valid. This id still points at the destroyed view, and the empty frame remains in the
     * activity.
     */
    private void closeWebView(int id){
        MyWebView webview = find_wv(id);
        webview.setOnKeyListener(null);
        webview.loadUrl("");// Stop loading any data.
        webview.destroy();

        FrameLayout fl = find_fl(id);
        fl.removeAllViews();
    }
    private int initNewInstance(int x, int y, int w, int h, String bridgeJs){
        toTrace("initNewInstance... BEGIN");

        // Each webview has a unique id, we just need to find its index in the array in order to find it. here is how:
        // id = _webviewList.size() - 1
        final MyWebView webview = new MyWebView(_activity);
        // The bridge script is handed to the webview before the clients are attached below.
        webview.setBridgeJs(bridgeJs);
        _webviewList.add(webview);
        // Worked case: with two webviews already created, the new one lands at index 2 and gets id
        // 2. find_wv, find_fl and find_lp then use 2 as their list index.
        final int id = _webviewList.size() - 1;
        // The same number becomes the view id of both the webview and its frame; TakeAshot reads
        // it back with getId for its event.
        webview.setId(id);

        FrameLayout fl = new FrameLayout(_activity);
        fl.setId(id);
        fl.setClickable(false);// make sure this frame does not block anything while it's on the stage!
        _framelayoutList.add(fl);

        // Gravity is fixed to top-left so the left and top margins position the frame. setPosition
        // later changes the size and margins on this same object.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.TOP|Gravity.LEFT;
        lp.setMargins(x, y, 0, 0);
        _layoutParamsList.add(lp);

        // Each webview gets its own chrome client and webview client, so per-webview state such as
        // page-start listening lives in them.
        webview.setClient_chrome(new MyWebChromeClient(webview, _activity));
        webview.setClient_webview(new MyWebViewClient(webview));

        webview.getSettings().setSupportMultipleWindows(false);
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key is consumed on both down and up, so the webview does not act on it
                // itself. The ExConst.BACK_PRESSED event with {"id":n} goes out only on ACTION_UP,
                // which gives one event per press. Other keys return false and reach the webview.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        MyExtension.toDispatch(ExConst.BACK_PRESSED, "{\"id\":" + id + "}");
                    }
                    return true;
                }

                return false;
            }
        });

        toTrace("initNewInstance id: " + id);
        toTrace("initNewInstance... END");
        return id;
    }


    // this method will return the proper webview by the requested id
    private MyWebView find_wv(int id) {
        // The id is the list index. An id outside 0 to size-1 throws IndexOutOfBoundsException,
        // and any lookup before initAne throws NullPointerException because the lists do not exist
        // yet; find_fl and find_lp follow the same rules.
        return _webviewList.get(id);
    }

    private FrameLayout find_fl(int id) {
        return _framelayoutList.get(id);
    }

    private FrameLayout.LayoutParams find_lp(int id) {
        return _layoutParamsList.get(id);
    }

    /**
     * Captures a webview into a bitmap and saves it as a PNG. The webview is fixed at
     * construction. The work starts on a background thread, the drawing happens on the UI thread,
     * and the saving and the event happen in onPostExecute. w and h are written during drawing and
     * read when the event payload is built.
     */
    class TakeAshot extends AsyncTask<Void /* doInBackground*/, Void /* onProgressUpdate*/, Bitmap /* onPostExecute*/> {
        private int w;
        private int h;
        private MyWebView webview;

        public TakeAshot(int id){
            super();
            webview = find_wv(id);
        }

        /**
         * The callable's work is posted to the UI thread with runOnUiThread, and shot.get blocks
         * the background thread until that work has finished, so the bitmap is complete when
         * returned. Any failure, including an exception inside the callable wrapped by the
         * FutureTask, is traced, and null is returned.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            //  run in background thread
            try {
                Thread.sleep(100);
                // A webview may only be used on the UI thread: it is measured and drawn there.
                FutureTask<Bitmap> shot = new FutureTask<>(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // Measuring with both specs UNSPECIFIED lets the webview choose its own
                        // size. w and h take that measured size, which also sets the size of the
                        // bitmap.
                        webview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        w = webview.getMeasuredWidth();
                        h = webview.getMeasuredHeight();

                        webview.setDrawingCacheEnabled(true);
                        webview.buildDrawingCache();

                        Bitmap bitmap = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(bitmap, 0, bitmap.getHeight(), new Paint());
                        webview.draw(canvas);

                        return bitmap;
                    }
                });
                _activity.runOnUiThread(shot);
                return shot.get();
            } catch (Exception e) {
                toTrace(e.getMessage());
            }

            return null;
        }

        /**
         * Saves the bitmap to the next free file from getOutputMediaFile, recycles it and
         * dispatches the event. A null bitmap makes compress throw: the partial file is removed,
         * the exception is rethrown to the outer catch and traced, and no event is sent. PNG is
         * lossless, so the quality argument 90 has no effect.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                File f = getOutputMediaFile();
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    result.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } catch (Exception e) {
                    // The stream is closed, and the unfinished file is not left behind.
                    f.delete();
                    throw e;
                }
                // Recycled once written, since the bitmap is not used after this point; the
                // payload below needs only the path and the size.
                result.recycle();

                // The event payload, for example
                // {"id":0,"file":"…/img3.png","width":1080,"height":1500}, tells the caller which
                // webview was captured and where its PNG is.
                JSONObject obj = new JSONObject();
                obj.put("id", webview.getId());
                obj.put("file", f.getAbsolutePath());
                obj.put("width", w);
                obj.put("height", h);

                MyExtension.toDispatch(ExConst.SCREENSHOT, obj.toString());
            }catch (Exception e){
                toTrace(e.getMessage());
            }

        }
    }
    private File getOutputMediaFile() {
        // The folder is a private app directory named richWebViewScreenshots, obtained through
        // getDir with MODE_PRIVATE, so other apps cannot read it.
        ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
        File directory = cw.getDir("richWebViewScreenshots", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Files are named by how many files the folder already holds. For example, with 3 files
        // present the next one is img3.png; if that name is taken, the next free number is used.
        for (int number = directory.listFiles().length; ; number++) {
            // Numbers below the starting count are never tried. With img0.png and img2.png
            // present, the count is 2, img2 is taken, and img3.png is returned even though img1 is
            // free.
            File file = new File(directory.getPath() + File.separator + "img" + number + ".png");
            if (!file.exists())
                return file;
        }
    }


    //------------------------------------------------------------------------------
    //                          private variables
    private Activity _activity;
    /**
     * Parallel lists, created by initAne and appended to only by initNewInstance, with one entry
     * each per webview, so the same index finds a webview, its frame and its LayoutParams. Entries
     * are never removed, not even by closeWebView, which keeps every id stable.
     */
    private ArrayList<MyWebView> _webviewList;
    private ArrayList<FrameLayout.LayoutParams> _layoutParamsList;
    private ArrayList<FrameLayout> _framelayoutList;

    //------------------------------------------------------------------------------
    //                          private methods
    private void toTrace(String msg){
        // Traces go through the dependency package's MyExtension, tagged with the extension name
        // and the runtime class's simple name. TakeAshot calls this through the outer instance, so
        // its messages carry the same tag.
        com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, this.getClass().getSimpleName(), msg);
    }
}
