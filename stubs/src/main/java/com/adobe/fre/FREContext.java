// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// The host (AIR, or the example and tests that play its part) gives the context its Activity
// and reads every StatusEvent dispatched, in order, as {code, level}.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
	private Activity _activity;

	public final List<String[]> statusEvents = new CopyOnWriteArrayList<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return _activity;
	}

	public void setActivity(Activity activity) {
		_activity = activity;
	}

	/**
	 * This stub records the event at once, whereas AIR dispatches it asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[]{code, level});
	}
}
