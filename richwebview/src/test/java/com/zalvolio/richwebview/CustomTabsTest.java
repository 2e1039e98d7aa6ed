/*
 * Tests the embedded browser commands against Robolectric's package manager, where a browser
 * counts as present once a service answers the custom tabs connection action. The tests cover
 * support detection, that opening needs init and a complete config, the fallback event with no
 * browser, the launched intent and its menu items reporting back through EMBEDDED_BROWSER_ACTION,
 * and binding the service once.
 */
package com.zalvolio.richwebview;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomTabsTest extends ExtensionTestCase {

	private static final String URL = "https://example.com/tab";
	/**
	 * Every key is present because a config missing one, as the showTitle removal below shows,
	 * makes openEmbeddedBrowser return false.
	 */
	private static final String CONFIG = "{\"colors\":{\"toolbarColor\":\"#112233\",\"secondaryToolbarColor\":\"#445566\"},"
			+ "\"menuItems\":[\"Share\",\"Copy\"],\"actionBtnIcon\":\"\",\"actionBtnDescription\":\"\",\"closeBtnIcon\":\"\","
			+ "\"enableUrlBarHiding\":true,\"showTitle\":true,\"defaultShareMenuItem\":false,\"isWeakActivity\":true}";

	private void installBrowser(String packageName) {
		ComponentName service = new ComponentName(packageName, packageName + ".TabsService");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// Registers the service with a filter for ACTION_CUSTOM_TABS_CONNECTION, the action that
		// getPackageNameToUse queries through queryIntentServices.
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
	}

	@Test
	public void supportIsAskedOfChromeAlone() throws Exception {
		assertFalse(call("isEmbeddedBrowserSupported").getAsBool());
		installBrowser("org.example.browser");
		// Any custom tabs provider is not enough: the command returns true only once the package
		// com.android.chrome is installed.
		assertFalse(call("isEmbeddedBrowserSupported").getAsBool());
		installBrowser("com.android.chrome");
		assertTrue(call("isEmbeddedBrowserSupported").getAsBool());
	}

	@Test
	public void openingNeedsInitAndAWholeConfig() {
		installBrowser("org.example.browser");
		// Before init, opening fails even with a browser present; after dispose it fails again, so
		// init must precede each use.
		assertFalse(call("openEmbeddedBrowser", URL, CONFIG).getAsBool());
		call("initEmbeddedBrowser", URL);
		assertFalse(call("openEmbeddedBrowser", URL, CONFIG.replace("\"showTitle\":true,", "")).getAsBool());
		assertNull(shadowOf(activity).getNextStartedActivity());
		call("disposeEmbeddedBrowser");
		assertFalse(call("openEmbeddedBrowser", URL, CONFIG).getAsBool());
	}

	@Test
	public void withoutABrowserTheUrlFallsBackToAir() {
		call("initEmbeddedBrowser", URL);
		// With no browser, opening still returns true but starts no activity; the URL goes to AIR
		// as the EMBEDDED_BROWSER_FALLBACK level instead.
		assertTrue(call("openEmbeddedBrowser", URL, CONFIG).getAsBool());
		assertEquals("[" + URL + "]", events(ExConst.EMBEDDED_BROWSER_FALLBACK).toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theBrowserOpensTheTabAndItsMenuItemsComeBackToAir() throws Exception {
		installBrowser("org.example.browser");
		call("initEmbeddedBrowser", URL);
		assertTrue(call("openEmbeddedBrowser", URL, CONFIG).getAsBool());

		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.browser", tab.getPackage());
		assertEquals(URL, tab.getDataString());
		assertEquals(Color.parseColor("#112233"), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
		// The flags must equal FLAG_ACTIVITY_NO_HISTORY exactly, so any other flag added to the
		// tab intent fails here.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, tab.getFlags());
		assertEquals(R.anim.richwebview_slide_in_right, tab.getIntArrayExtra(CustomTabsIntent.EXTRA_START_ANIMATIONS)[0]);

		ArrayList<Bundle> items = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
		assertEquals("Copy", items.get(1).getString(CustomTabsIntent.KEY_LABEL));
		PendingIntent copy = items.get(1).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
		// Sending the second item's pending intent with a page URL as data must come back as an
		// action with id 1 and that URL.
		copy.send(activity, 0, new Intent().setData(Uri.parse(URL + "#page")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, lastEvent(ExConst.EMBEDDED_BROWSER_ACTION).getInt("id"));
		assertEquals(URL + "#page", lastEvent(ExConst.EMBEDDED_BROWSER_ACTION).getString("url"));
	}

	@Test
	public void theServiceIsBoundOnceAndUnbound() {
		ShadowApplication app = shadowOf(activity.getApplication());
		call("initEmbeddedBrowser", URL);
		call("bindEmbeddedBrowserService");
		// With no browser installed the bind is skipped, so no connection is recorded.
		assertTrue(app.getBoundServiceConnections().isEmpty());

		installBrowser("org.example.browser");
		call("bindEmbeddedBrowserService");
		call("bindEmbeddedBrowserService");
		// A second bind while connected adds nothing, because bindCustomTabsService returns early
		// while it holds a connection; after unbind a new bind goes through.
		assertEquals(1, app.getBoundServiceConnections().size());
		call("unbindEmbeddedBrowserService");
		assertEquals(1, app.getUnboundServiceConnections().size());
		call("bindEmbeddedBrowserService");
		assertEquals(1, app.getBoundServiceConnections().size());
	}
}
