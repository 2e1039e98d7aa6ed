package com.zalvolio.richwebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Receives the custom tab's action button (id -1) and menu items (id 0 and up) and tells AIR which
 * one was picked on which page.
 */
public class ChromeTabActionBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject();
			// The extra is keyed by this app's package name; when it is absent the id comes out as
			// -1, the same as the action button.
			json.put("id", intent.getIntExtra(context.getPackageName(), -1));
			json.put("url", intent.getDataString());
			MyExtension.toDispatch(ExConst.EMBEDDED_BROWSER_ACTION, json.toString());
		} catch (Exception e) {
			com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), e.getMessage());
		}
	}
}
