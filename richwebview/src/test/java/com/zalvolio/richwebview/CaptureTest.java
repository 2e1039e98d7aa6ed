/*
 * Tests takeScreenshot through the command function: the PNG it writes and the SCREENSHOT event
 * carrying id, size and file path; that an empty webview sends no event; and that the page is
 * drawn on the UI thread while the background task runs on a worker thread.
 */
package com.zalvolio.richwebview;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends ExtensionTestCase {

	@Before
	public void runBackgroundTasksAtOnce() {
		// Background work runs on the calling thread, so call() returns after the task's
		// background part, and its idle runs what the task posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void aScreenshotIsWrittenAsPngAndSentWithItsSize() throws Exception {
		int id = newWebView();
		// Robolectric's webview has no page content: give it the size a page's content would have.
		webView(id).setMinimumWidth(120);
		webView(id).setMinimumHeight(80);

		// Taken twice so the numbering shows: the last event's file is img1.png, and img0.png from
		// the first call sits in the same folder.
		call("takeScreenshot", id);
		call("takeScreenshot", id);

		JSONObject shot = lastEvent(ExConst.SCREENSHOT);
		assertEquals(id, shot.getInt("id"));
		assertEquals(120, shot.getInt("width"));
		assertEquals(80, shot.getInt("height"));
		File file = new File(shot.getString("file"));
		assertEquals("img1.png", file.getName());
		BitmapFactory.Options png = new BitmapFactory.Options();
		// Reads only the PNG header, giving type and size without decoding pixels.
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
		// Without the minimum size set in the test above, the webview has nothing to capture and
		// no SCREENSHOT event is sent.
		call("takeScreenshot", newWebView());
		assertTrue(events(ExConst.SCREENSHOT).isEmpty());
	}

	// The task runs on a worker thread, as on a device: the page must still be drawn on the UI thread.
	@Test
	public void theWebViewIsDrawnOnTheUiThread() throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// A real single thread replaces the before-hook's direct executor, so the background part
		// leaves the main thread.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		int id = newWebView();
		final Thread[] drawnOn = new Thread[1];
		webView(id).addView(new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawnOn[0] = Thread.currentThread();
			}
		}, new AbsoluteLayout.LayoutParams(120, 80, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();

		call("takeScreenshot", id);
		worker.shutdown();
		// Idles the main looper between short waits, so work the worker posts to the UI thread can
		// run while the worker is still busy.
		while (!worker.awaitTermination(10, TimeUnit.MILLISECONDS))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Looper.getMainLooper().getThread(), drawnOn[0]);
		assertEquals(id, lastEvent(ExConst.SCREENSHOT).getInt("id"));
	}
}
