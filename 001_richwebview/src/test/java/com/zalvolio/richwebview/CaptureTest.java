package com.zalvolio.richwebview;

import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends ExtensionTestCase {

	@Before
	public void runBackgroundTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void aScreenshotIsWrittenAsPngAndSentWithItsSize() throws Exception {
		int id = newWebView();
		// Robolectric's webview has no page content: give it the size a page's content would have.
		webView(id).setMinimumWidth(120);
		webView(id).setMinimumHeight(80);

		call("takeScreenshot", id);
		call("takeScreenshot", id);

		JSONObject shot = lastEvent(ExConst.SCREENSHOT);
		assertEquals(id, shot.getInt("id"));
		assertEquals(120, shot.getInt("width"));
		assertEquals(80, shot.getInt("height"));
		File file = new File(shot.getString("file"));
		assertEquals("img1.png", file.getName());
		BitmapFactory.Options png = new BitmapFactory.Options();
		png.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeStream(in, null, png);
		}
		assertEquals("image/png", png.outMimeType);
		assertEquals(120, png.outWidth);
		assertTrue(new File(file.getParent(), "img0.png").exists());
	}

	@Test
	public void anEmptyWebViewGivesNoScreenshot() {
		call("takeScreenshot", newWebView());
		assertTrue(events(ExConst.SCREENSHOT).isEmpty());
	}
}
