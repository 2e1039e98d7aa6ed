// Stand-in for the Custom Tabs support library (com.android.support:customtabs), which no registry serves;
// the browser behind it is a host program and is not rebuilt.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		onCustomTabsServiceConnected(name, new CustomTabsClient(service));
	}

	public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
