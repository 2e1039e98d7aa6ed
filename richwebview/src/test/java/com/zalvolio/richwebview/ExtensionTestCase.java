package com.zalvolio.richwebview;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the extension as AIR does: MyExtension makes the context, the context gets an activity,
 * and every command goes through the function that getFunctions() names "command".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestCase {

	protected Activity activity;
	protected FREContext context;
	protected FREFunction function;
	private MyExtension _extension;

	@Before
	public void startExtension() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test builds its own extension, and disposeExtension disposes it afterwards.
		_extension = new MyExtension();
		_extension.initialize();
		context = _extension.createContext("");
		context.setActivity(activity);
		function = context.getFunctions().get("command");
	}

	@After
	public void disposeExtension() {
		_extension.dispose();
	}

	// Each Java value becomes the FREObject that AIR would send; a String[] becomes an array.
	protected FREObject call(String command, Object... args) {
		// Slot 0 holds the command name and the arguments follow. call("addView", 2) sends
		// ["addView", 2].
		FREObject[] objects = new FREObject[args.length + 1];
		objects[0] = FREObject.newObject(command);
		for (int i = 0; i < args.length; i++)
			objects[i + 1] = toObject(args[i]);

		FREObject result = function.call(context, objects);
		// Idling after every call lets posted UI work and its events run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static FREObject toObject(Object value) {
		if (value instanceof Integer)
			return FREObject.newObject((Integer) value);
		if (value instanceof Boolean)
			return FREObject.newObject((Boolean) value);
		if (value instanceof Double)
			return FREObject.newObject((Double) value);
		if (value instanceof String[]) {
			List<FREObject> items = new ArrayList<>();
			for (String item : (String[]) value)
				items.add(FREObject.newObject(item));
			return FREArray.newArray(items.toArray(new FREObject[0]));
		}
		// Any other type is cast to String, so a Long or Float throws ClassCastException.
		return FREObject.newObject((String) value);
	}

	// initAne, then one instance at (x, y) sized w by h, added to the screen; returns its id.
	protected int newWebView(int x, int y, int w, int h, String bridgeJs) {
		// initAne restarts the ids, so it runs only before the first frame. A second newWebView
		// then gets id 1.
		if (frames().isEmpty())
			call("initAne");
		int id = call("initNewInstance", x, y, w, h, bridgeJs).getAsInt();
		call("addView", id);
		return id;
	}

	protected int newWebView() {
		return newWebView(0, 0, 300, 200, "");
	}

	// The frames that addView put into the activity's content, in the order added.
	protected List<FrameLayout> frames() {
		List<FrameLayout> frames = new ArrayList<>();
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof FrameLayout)
				frames.add((FrameLayout) content.getChildAt(i));
		return frames;
	}

	protected MyWebView webView(int id) {
		// Assumes instances were added in creation order. If 1 is added before 0, webView(0)
		// returns instance 1.
		return (MyWebView) frames().get(id).getChildAt(0);
	}

	// The levels of the StatusEvents dispatched with this code, in order.
	protected List<String> events(String code) {
		List<String> levels = new ArrayList<>();
		for (String[] event : context.statusEvents)
			if (event[0].equals(code))
				levels.add(event[1]);
		return levels;
	}

	protected JSONObject lastEvent(String code) throws Exception {
		List<String> levels = events(code);
		// Throws when no event with this code was sent.
		return new JSONObject(levels.get(levels.size() - 1));
	}
}
