package com.zalvolio.richwebview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds to the custom tabs service of a browser that offers one, keeps its client and session,
 * and opens URLs in a custom tab of that browser.
 */
public class CustomTabActivityHelper {

	private CustomTabsClient 				_client;
	private CustomTabsSession 				_session;
	private CustomTabsServiceConnection 	_connection;
	private CustomTabConnectionCallback 	_connectionCallback;

	public interface CustomTabConnectionCallback {
		void onCustomTabConnected();

		void onCustomTabDisconnected();
	}

	public interface CustomTabFallback {
		void openUri(Activity activity, Uri uri);
	}

	// Opens the URL in the browser that offers custom tabs, or hands it to the fallback when no
	// browser does.
	public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
		String packageName = getPackageNameToUse(activity);

		if (packageName == null) {
			if (fallback != null)
				fallback.openUri(activity, uri);
		} else {
			// Pinning the intent to the package that offers the service opens the tab in that
			// browser rather than in any app that handles the URL.
			customTabsIntent.intent.setPackage(packageName);
			customTabsIntent.launchUrl(activity, uri);
		}
	}

	public void setConnectionCallback(CustomTabConnectionCallback connectionCallback) {
		_connectionCallback = connectionCallback;
	}

	// Does nothing while bound, or when no browser offers custom tabs.
	public void bindCustomTabsService(Activity activity) {
		if (_connection != null)
			return;

		String packageName = getPackageNameToUse(activity);
		if (packageName == null)
			return;

		// The connection stays set after the service disconnects, so another bind call does
		// nothing until unbindCustomTabsService runs.
		_connection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
				_client = client;
				if (_connectionCallback != null)
					_connectionCallback.onCustomTabConnected();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				_client = null;
				// A session belongs to the client that made it, so it is dropped with the client;
				// getSession makes a new one after reconnecting.
				_session = null;
				if (_connectionCallback != null)
					_connectionCallback.onCustomTabDisconnected();
			}
		};
		CustomTabsClient.bindCustomTabsService(activity, packageName, _connection);
	}

	public void unbindCustomTabsService(Activity activity) {
		if (_connection == null)
			return;

		// The fields are cleared after unbinding, so a later bind starts over.
		activity.unbindService(_connection);
		_client = null;
		_session = null;
		_connection = null;
	}

	// Null while no service is connected.
	public CustomTabsSession getSession() {
		// One session is made per client and reused until the client goes away.
		if (_client == null)
			_session = null;
		else if (_session == null)
			_session = _client.newSession();

		return _session;
	}

	public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
		CustomTabsSession session = getSession();
		// Without a connected service this returns false and no hint is sent.
		return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
	}

	private static String getPackageNameToUse(Context context) {
		// The first service in the package manager's list is used. This is null when no installed
		// app answers the custom tabs connection action.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);

		if (services == null || services.isEmpty())
			return null;

		return services.get(0).serviceInfo.packageName;
	}
}
