/*
 * Checks the view commands by reading the web view back: scroll offsets, the background colour set
 * from a colour string, and how integer codes from ActionScript map to Android's over-scroll modes
 * and scroll bar styles. Unknown codes fall back to a default.
 */
package com.zalvolio.richwebview;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewTest extends ExtensionTestCase {

	@Test
	public void scrollAndBackgroundColour() {
		int id = newWebView();
		call("scrollTo", id, 7, 9);
		assertEquals(7, call("getScrollX", id).getAsInt());
		assertEquals(9, call("getScrollY", id).getAsInt());

		// "#336699" becomes rgb 0x33, 0x66, 0x99; a word it does not know, such as "blueish",
		// throws IllegalArgumentException.
		call("setBackgroundColor", id, "#336699");
		assertEquals(Color.rgb(0x33, 0x66, 0x99), shadowOf(webView(id)).getBackgroundColor());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aBackgroundColourMustParse() {
		call("setBackgroundColor", newWebView(), "blueish");
	}

	@Test
	public void overScrollModeMapping() {
		int id = newWebView();
		// Codes 0, 1 and 2 give ALWAYS, IF_CONTENT_SCROLLS and NEVER; any other code, such as 9,
		// gives ALWAYS.
		int[][] cases = {{1, View.OVER_SCROLL_IF_CONTENT_SCROLLS}, {2, View.OVER_SCROLL_NEVER}, {0, View.OVER_SCROLL_ALWAYS}, {2, View.OVER_SCROLL_NEVER}, {9, View.OVER_SCROLL_ALWAYS}};
		for (int[] c : cases) {
			call("setOverScrollMode", id, c[0]);
			assertEquals(c[1], webView(id).getOverScrollMode());
		}
	}

	@Test
	public void scrollBarStyleMapping() {
		int id = newWebView();
		// Codes 0 to 3 give INSIDE_OVERLAY, INSIDE_INSET, OUTSIDE_OVERLAY and OUTSIDE_INSET; 9
		// falls back to INSIDE_OVERLAY.
		int[][] cases = {{1, View.SCROLLBARS_INSIDE_INSET}, {2, View.SCROLLBARS_OUTSIDE_OVERLAY}, {3, View.SCROLLBARS_OUTSIDE_INSET}, {0, View.SCROLLBARS_INSIDE_OVERLAY}, {3, View.SCROLLBARS_OUTSIDE_INSET}, {9, View.SCROLLBARS_INSIDE_OVERLAY}};
		for (int[] c : cases) {
			call("setScrollBarStyle", id, c[0]);
			assertEquals(c[1], webView(id).getScrollBarStyle());
		}
	}
}
