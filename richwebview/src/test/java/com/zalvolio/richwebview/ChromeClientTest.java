/*
 * Checks two chrome client commands: visited history sent as an event with the webview id and its
 * URL list, and the default video poster returned as a bitmap.
 */
package com.zalvolio.richwebview;

import com.adobe.fre.FREBitmapData;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChromeClientTest extends ExtensionTestCase {

	@Test
	public void visitedHistoryIsSentWithTheId() throws Exception {
		int id = newWebView();
		ShadowWebView shadow = shadowOf(webView(id));
		shadow.pushEntryToHistory("https://example.com/1");
		shadow.pushEntryToHistory("https://example.com/2");

		call("WebChromeClient_getVisitedHistory", id);
		assertEquals(id, lastEvent(ExConst.CHROME_CLIENT_VISITED_HISTORY).getInt("id"));
		// org.json writes each forward slash with a backslash before it in toString, which is why
		// the expected text is escaped that way.
		assertEquals("[\"https:\\/\\/example.com\\/1\",\"https:\\/\\/example.com\\/2\"]", lastEvent(ExConst.CHROME_CLIENT_VISITED_HISTORY).getJSONArray("list").toString());
	}

	@Test
	public void noVideoPosterGivesOnePixel() {
		// With no poster available the command still returns a bitmap, sized 1 by 1.
		FREBitmapData poster = (FREBitmapData) call("WebChromeClient_getDefaultVideoPoster", newWebView());
		assertEquals(1, poster.getWidth());
		assertEquals(1, poster.getHeight());
	}
}
