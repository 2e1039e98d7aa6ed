/*
 * Holds the extension's name and the codes of the StatusEvents sent to AIR through
 * MyExtension.toDispatch. The senders shown use EMBEDDED_BROWSER_ACTION, JS_TO_AIR and
 * SCROLL_CHANGED, each with a JSON string as the level. The tests read the same codes back from
 * the context's recorded status events.
 */
package com.zalvolio.richwebview;

/**
 * The extension's name and the code of each StatusEvent that it dispatches to AIR.
 */
public class ExConst {

	/**
	 * Each toTrace call passes this first, ahead of the class name and message, so renaming it
	 * relabels every trace.
	 */
	public static final String ANE_NAME = "RichWebView";

	/**
	 * Each value is the code a StatusEvent carries, and ExtensionTestCase.events picks events out
	 * by exact string equality with it.
	 */
	public static final String BACK_PRESSED = "onBackPressed";
	public static final String CHROME_CLIENT_VISITED_HISTORY = "onChromeClientVisitedHistory";
	public static final String COOKIE_REMOVE_ALL = "onCookieRemoveAll";
	public static final String COOKIE_REMOVE_SESSION = "onCookieRemoveSession";
	public static final String COOKIE_SET = "onCookieSet";
	public static final String EMBEDDED_BROWSER_FALLBACK = "onEmbeddedBrowserFallback";
	public static final String EMBEDDED_BROWSER_ACTION = "onEmbeddedBrowserAction";
	public static final String ERROR = "onError";
	public static final String ERROR_SSL = "onErrorSsl";
	public static final String EVALUATE_JS = "onEvaluateJs";
	public static final String JS_TO_AIR = "onJsToAir";
	public static final String KEYBOARD_VISIBILITY = "onKeyboardVisibility";
	public static final String PAGE_FINISHED = "onPageFinished";
	public static final String PAGE_STARTED = "onPageStarted";
	public static final String PAGE_STARTING = "onPageStarting";
	public static final String SAFE_BROWSING_WHITE_LIST = "onSafeBrowsingWhiteList";
	public static final String SAVE_WEB_ARCHIVE = "onSaveWebArchive";
	public static final String SCREENSHOT = "onScreenshot";
	public static final String SCROLL_CHANGED = "onScrollChanged";
	public static final String START_SAFE_BROWSING = "onStartSafeBrowsing";
	public static final String TOUCH = "onTouch";
}
