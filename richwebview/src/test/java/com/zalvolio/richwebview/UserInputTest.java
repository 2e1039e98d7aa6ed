/*
 * Checks user input sent to ActionScript as status events: touch downs, back key releases, scroll
 * changes and soft keyboard visibility. It also checks that the keyboard shows and hides on
 * command. Touch and scroll events go out only while their listen command is on. The back key is
 * handled by a key listener on the web view, which closeWebView clears. Keyboard visibility comes
 * from global layout passes after initAne.
 */
package com.zalvolio.richwebview;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInputTest extends ExtensionTestCase {

	@Test
	public void aTouchDownIsSentWhileListening() throws Exception {
		int id = newWebView();
		MyWebView wv = webView(id);
		call("listenToTouchEvents", id, true);
		// Only ACTION_DOWN sends an event: this down and up give one TOUCH event, with the touch's
		// x and y.
		wv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 12, 34));
		wv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 34));

		assertEquals(1, events(ExConst.TOUCH).size());
		assertEquals(12, lastEvent(ExConst.TOUCH).getDouble("x"), 0);
		assertEquals(34, lastEvent(ExConst.TOUCH).getDouble("y"), 0);

		call("listenToTouchEvents", id, false);
		// Once listening stops, a new down sends nothing and the count stays at 1.
		wv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(1, events(ExConst.TOUCH).size());
	}

	// Robolectric's WebView does not pass keys on to its listener: the test does, as the engine would.
	@Test
	public void theBackKeyIsConsumedAndSentOnceOnRelease() throws Exception {
		int id = newWebView();
		View wv = webView(id);
		// View keeps its OnKeyListener inside a hidden ListenerInfo object, reached here by
		// reflection through getListenerInfo and mOnKeyListener.
		Method info = View.class.getDeclaredMethod("getListenerInfo");
		info.setAccessible(true);
		Object listeners = info.invoke(wv);
		Field field = listeners.getClass().getDeclaredField("mOnKeyListener");
		field.setAccessible(true);
		View.OnKeyListener keys = (View.OnKeyListener) field.get(listeners);

		// Both the down and the up of BACK are consumed, but only the up sends BACK_PRESSED, so
		// one event with the id is listed.
		assertTrue(keys.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(keys.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("[{\"id\":" + id + "}]", events(ExConst.BACK_PRESSED).toString());
		// Other keys are not consumed and send nothing.
		assertFalse(keys.onKey(wv, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));

		call("closeWebView", id);
		// closeWebView takes the key listener off the view.
		assertEquals(null, field.get(info.invoke(wv)));
	}

	@Test
	public void scrollChangesAreSentWhileListening() throws Exception {
		int id = newWebView();
		// Without listenToScrollingEvent, scrolling sends no event.
		call("scrollTo", id, 0, 10);
		assertTrue(events(ExConst.SCROLL_CHANGED).isEmpty());

		call("listenToScrollingEvent", id, true);
		// scrollBy adds to the current offset: x is 0 + 5 = 5 and y is 10 + 30 = 40, and the event
		// carries the new position.
		call("scrollBy", id, 5, 30);
		assertEquals(id, lastEvent(ExConst.SCROLL_CHANGED).getInt("id"));
		assertEquals(5, lastEvent(ExConst.SCROLL_CHANGED).getInt("x"));
		assertEquals(40, lastEvent(ExConst.SCROLL_CHANGED).getInt("y"));
		assertEquals(40, call("getScrollY", id).getAsInt());
	}

	@Test
	public void keyboardVisibilityIsSentOnEachChange() {
		call("initAne");
		View root = activity.getWindow().getDecorView().getRootView();
		int height = root.getHeight();

		// The first layout pass at twice the height sends true. A second pass with no change sends
		// nothing. The pass at the original height sends false.
		root.layout(0, 0, root.getWidth(), height * 2);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		root.layout(0, 0, root.getWidth(), height);
		root.getViewTreeObserver().dispatchOnGlobalLayout();

		assertEquals("[true, false]", events(ExConst.KEYBOARD_VISIBILITY).toString());
	}

	@Test
	public void theKeyboardHidesWhenNothingHasFocus() {
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shadow's soft input flag follows the argument, true to show and false to hide.
		call("showSoftKeyboard", true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		call("showSoftKeyboard", false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now; the final 0 is the meta state.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
