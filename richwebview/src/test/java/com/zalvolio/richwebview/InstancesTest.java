/*
 * Checks how web view instances are created, laid out, shown, hidden and closed, and how bad
 * commands fail. Each test drives the extension only through call(name, args), the way
 * ActionScript would, and reads the results back from the Android views, the Robolectric shadows
 * and the status events the context recorded. Instance ids come out in creation order from zero
 * and start again after initAne.
 */
package com.zalvolio.richwebview;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class InstancesTest extends ExtensionTestCase {

	@Test
	public void demoNoticeNamesTheExtensionAndCannotBeCancelled() {
		// The command's result is not checked here; its effect is a dialog, read back as the
		// latest one Robolectric saw.
		call("isTestVersion");

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("'" + ExConst.ANE_NAME + "'"));
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void instancesAreNumberedPlacedMovedHiddenAndClosed() {
		call("initAne");
		// The arguments are x, y, width and height, then the script to inject after each page, as
		// the asserts below read them.
		assertEquals(0, call("initNewInstance", 10, 700, 300, 200, "").getAsInt());
		assertEquals(1, call("initNewInstance", 0, 0, 100, 100, "").getAsInt());
		call("addView", 1);
		call("addView", 0);

		// Instance 1 was added first, so the second frame holds instance 0; the frame's view id is
		// the instance id.
		FrameLayout frame = frames().get(1);
		assertEquals(0, frame.getId());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(700, lp.topMargin);
		assertEquals(300, lp.width);

		// setPosition takes the id, then x, y, width and height, and replaces the frame's margins
		// and size.
		call("setPosition", 0, 50, 60, 400, 250);
		lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
		assertEquals(50, lp.leftMargin);
		assertEquals(60, lp.topMargin);
		assertEquals(250, lp.height);

		// INVISIBLE rather than GONE, so a hidden frame keeps its place in the layout.
		call("hideWebView", 0, true);
		assertEquals(View.INVISIBLE, frame.getVisibility());
		call("hideWebView", 0, false);
		assertEquals(View.VISIBLE, frame.getVisibility());

		MyWebView wv = (MyWebView) frame.getChildAt(0);
		// Closing destroys the web view and empties its frame, but the other instance's frame
		// keeps its child.
		call("closeWebView", 0);
		assertEquals(0, frame.getChildCount());
		assertTrue(shadowOf(wv).wasDestroyCalled());
		assertEquals(1, frames().get(0).getChildCount());
	}

	@Test
	public void initAneStartsTheIdsAgain() {
		newWebView();
		// initAne resets the counter even though instance 0 exists, so the next id is 0 again.
		call("initAne");
		assertEquals(0, call("initNewInstance", 0, 0, 10, 10, "").getAsInt());
	}

	@Test
	public void eventsAfterDisposeAreDropped() {
		// Disposing a newly made MyExtension is enough to silence the harness's context, so the
		// state that dispose clears is not held per object.
		new MyExtension().dispose();
		call("CookieManager_setCookie", "https://example.com/", "a=1");
		assertTrue(context.statusEvents.isEmpty());
	}

	@Test
	public void commandsNeedInitAneAKnownNameAndAKnownId() {
		// Before initAne, creating an instance throws NullPointerException. An unknown command
		// throws IllegalArgumentException, an id never made throws IndexOutOfBoundsException, and
		// addView on the instance newWebView made throws IllegalStateException.
		expect(NullPointerException.class, "initNewInstance", 0, 0, 10, 10, "");
		expect(IllegalArgumentException.class, "noSuchCommand");
		newWebView();
		expect(IndexOutOfBoundsException.class, "getUrl", 1);
		expect(IllegalStateException.class, "addView", 0);
	}

	private void expect(Class<? extends Exception> type, String command, Object... args) {
		try {
			call(command, args);
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail(command + " should throw " + type.getSimpleName());
		} catch (Exception e) {
			// Needs the exact class: a subclass such as NumberFormatException, where
			// IllegalArgumentException is expected, fails this check.
			assertEquals(type, e.getClass());
		}
	}
}
