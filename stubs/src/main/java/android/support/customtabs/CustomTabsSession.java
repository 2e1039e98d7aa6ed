// Stand-in for the Custom Tabs support library (com.android.support:customtabs), which no registry serves;
// the browser behind it is a host program and is not rebuilt.
package android.support.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public class CustomTabsSession {
	private final IBinder _service;

	CustomTabsSession(IBinder service) {
		_service = service;
	}

	IBinder getService() {
		return _service;
	}

	/** Tells the browser that this URL may be opened soon; true while its service is alive to hear it. */
	public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
		// Unlike the library, this tells the browser nothing.
		return _service != null && _service.isBinderAlive();
	}
}
