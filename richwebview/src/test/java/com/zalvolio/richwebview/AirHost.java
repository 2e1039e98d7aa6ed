/*
 * Drives the extension by hand under Robolectric. calls turns each line of a text file into
 * FREObject arguments, calls the context's function, idles the main looper and prints the result
 * and every status event; mainActivity clicks the demo activity's buttons instead. Both end by
 * saving the drawn window as a PNG with red outlines over the visible frames. Output lines start
 * with > for input, = for a result, ! for a thrown exception and event for each dispatched event.
 */
package com.zalvolio.richwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays AIR's part for the extension under Robolectric (Android's part). It is no test:
 * surefire runs it only when asked, -Dtest=AirHost#calls or -Dtest=AirHost#mainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
public class AirHost {

	/**
	 * Group 1 captures a single-quoted run with no quote inside, group 2 any run of non-space
	 * characters; so the line 'a b' 3 gives two words.
	 */
	private static final Pattern WORD = Pattern.compile("'([^']*)'|(\\S+)");

	// Runs each line of the calls file (-Dcalls) through the extension's function.
	@Test
	public void calls() throws Exception {
		com.zalvolio.dependency.overrideAir.MyExtension.ZALVOLIO_DEBUGGER = true;
		// Background tasks run as they are started; what they post runs when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Loaded by name through reflection and its public no-argument constructor, so a renamed
		// class or missing constructor fails here before any line runs.
		FREExtension extension = (FREExtension) Class.forName("com.zalvolio.richwebview.MyExtension").getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		// Takes the first function the map yields; ExContext registers only "command", so that is
		// the one called.
		FREFunction function = context.getFunctions().values().iterator().next();

		// Blank lines and lines starting with # are skipped.
		for (String line : Files.readAllLines(file(System.getProperty("calls", "example/calls.txt")).toPath())) {
			if (line.isBlank() || line.startsWith("#"))
				continue;

			System.out.println("> " + line);
			try {
				FREObject result = function.call(context, toArgs(line));
				// Lets work the command posted to the UI thread run, and its events be recorded,
				// before the result is printed.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("= " + (result == null ? "null" : show(result)));
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			for (String[] event : context.statusEvents)
				System.out.println("event " + event[0] + " " + event[1]);
			// Cleared so each input line shows only the events it caused; after an exception the
			// events recorded so far are still printed.
			context.statusEvents.clear();
		}

		writePng(activity, "target/airhost.png");
		extension.dispose();
	}

	// Starts the test activity and clicks its buttons in the order given (-Dbuttons).
	@Test
	public void mainActivity() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String button : System.getProperty("buttons", "1 2 3 4").trim().split("\\s+")) {
			System.out.println("> btn" + button);
			activity.findViewById(activity.getResources().getIdentifier("btn" + button, "id", activity.getPackageName())).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		writePng(activity, "target/mainactivity.png");
	}

	// A quoted word is a string; otherwise a whole number is an int, a decimal a double,
	// true/false a boolean and [a,b] an array of strings.
	private static FREObject[] toArgs(String line) {
		List<FREObject> args = new ArrayList<>();
		Matcher m = WORD.matcher(line);
		while (m.find())
			args.add(m.group(1) != null ? FREObject.newObject(m.group(1)) : toObject(m.group(2)));
		return args.toArray(new FREObject[0]);
	}

	private static FREObject toObject(String word) {
		// Tried in order: -12 is an int, 0.5 or .5 a double, while 5. matches neither and stays a
		// string; a number outside int range makes parseInt throw, which calls prints as !.
		if (word.matches("-?\\d+"))
			return FREObject.newObject(Integer.parseInt(word));
		if (word.matches("-?\\d*\\.\\d+"))
			return FREObject.newObject(Double.parseDouble(word));
		if (word.equals("true") || word.equals("false"))
			return FREObject.newObject(Boolean.parseBoolean(word));
		if (word.startsWith("[") && word.endsWith("]")) {
			List<FREObject> items = new ArrayList<>();
			// Items are not trimmed, and empty ones are dropped, so [] gives an empty array and
			// [a,,b] gives a and b.
			for (String item : word.substring(1, word.length() - 1).split(","))
				if (!item.isEmpty())
					items.add(FREObject.newObject(item));
			return FREArray.newArray(items.toArray(new FREObject[0]));
		}
		return FREObject.newObject(word);
	}

	private static String show(FREObject result) {
		// A bitmap shows only its size; any other result is tried as a string, then a boolean,
		// then an int, moving on each time the getter throws ClassCastException.
		if (result instanceof FREBitmapData)
			return "bitmap " + ((FREBitmapData) result).getWidth() + "x" + ((FREBitmapData) result).getHeight();
		try {
			return result.getAsString();
		} catch (ClassCastException notAString) {
		}
		try {
			return String.valueOf(result.getAsBool());
		} catch (ClassCastException notABoolean) {
			return String.valueOf(result.getAsInt());
		}
	}

	private static File file(String path) {
		File file = new File(path);
		// A relative path is resolved against -Droot, which defaults to the working directory.
		return file.isAbsolute() ? file : new File(System.getProperty("root", "."), path);
	}

	// The window as drawn, with the outline of each frame that addView placed.
	private static void writePng(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.RED);
		ViewGroup content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		for (int i = 0; i < content.getChildCount(); i++) {
			View frame = content.getChildAt(i);
			if (frame instanceof FrameLayout && frame.getVisibility() == View.VISIBLE) {
				// Window coordinates match the bitmap drawn from the decor view: a frame at 0,700
				// that is 300 wide and 1000 tall gets the rectangle 0,700 to 300,1700.
				frame.getLocationInWindow(at);
				canvas.drawRect(at[0], at[1], at[0] + frame.getWidth(), at[1] + frame.getHeight(), paint);
			}
		}

		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + new File(path).getAbsolutePath());
	}
}
