// Stand-in for the Custom Tabs support library (com.android.support:customtabs), which no registry serves;
// the browser behind it is a host program and is not rebuilt.
package android.support.customtabs;

import android.app.Service;

public abstract class CustomTabsService extends Service {
	/** The action that a browser's custom tabs service answers. */
	public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
}
