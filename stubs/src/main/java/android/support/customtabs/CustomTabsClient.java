// Stand-in for the Custom Tabs support library (com.android.support:customtabs), which no registry serves;
// the browser behind it is a host program and is not rebuilt.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CustomTabsClient {
	private final IBinder _service;

	CustomTabsClient(IBinder service) {
		_service = service;
	}

	/** Binds to the custom tabs service of the browser with this package; false when there is none. */
	public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
		Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
		intent.setPackage(packageName);
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * This stub never returns null, but the library can.
	 */
	public CustomTabsSession newSession() {
		return new CustomTabsSession(_service);
	}
}
