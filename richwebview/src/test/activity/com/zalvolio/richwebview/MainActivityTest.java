/*
 * Robolectric tests of the demo activity's buttons. They click buttons in sequence, drain the main
 * looper so posted work runs, then check the frame added to the activity's content view and what
 * was printed to standard output.
 */
package com.zalvolio.richwebview;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theButtonsMakeInstanceZeroAndPlaceItsFrame() {
		PrintStream out = System.out;
		ByteArrayOutputStream traces = new ByteArrayOutputStream();
		Activity activity;
		// Standard output goes to a buffer so the traces printed during setup and clicks can be
		// searched; the finally block restores it even when a click throws.
		System.setOut(new PrintStream(traces, true));
		try {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("init ANE", ((Button) activity.findViewById(R.id.btn1)).getText().toString());
			for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4})
				activity.findViewById(id).performClick();
			// Runs the work the clicks posted to the main looper before the asserts read the
			// layout.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}

		assertTrue(traces.toString().contains("MainActivity: new instance id: 0"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The newest child of the content view is taken to be the placed frame, and its first
		// child must be the WebView.
		View frame = content.getChildAt(content.getChildCount() - 1);
		assertEquals(700, frame.getTop());
		assertEquals(1000, frame.getHeight());
		assertTrue(((FrameLayout) frame).getChildAt(0) instanceof WebView);
	}

	@Test
	public void newInstanceBeforeInitAndAddViewTwiceAddOneFrame() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		// btn3 is clicked twice and btn1 never, yet the content must gain exactly one frame
		// holding a WebView.
		for (int id : new int[]{R.id.btn2, R.id.btn3, R.id.btn3})
			activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(children + 1, content.getChildCount());
		assertTrue(((FrameLayout) content.getChildAt(children)).getChildAt(0) instanceof WebView);
	}
}
