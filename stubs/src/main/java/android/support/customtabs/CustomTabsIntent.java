// Stand-in for the Custom Tabs support library (com.android.support:customtabs), which no registry serves;
// the browser behind it is a host program and is not rebuilt.
// build() puts each option into the intent as an extra; launchUrl starts it on the URL.
package android.support.customtabs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public final class CustomTabsIntent {
	/**
	 * These keys are short strings in this stub; the library's extra keys begin with
	 * android.support.customtabs.extra., so the stub's intents do not carry the library's keys.
	 */
	public static final String EXTRA_SESSION = "customtabs.session";
	public static final String EXTRA_TOOLBAR_COLOR = "customtabs.toolbarColor";
	public static final String EXTRA_SECONDARY_TOOLBAR_COLOR = "customtabs.secondaryToolbarColor";
	public static final String EXTRA_MENU_ITEMS = "customtabs.menuItems";
	public static final String EXTRA_ACTION_BUTTON = "customtabs.actionButton";
	public static final String EXTRA_START_ANIMATIONS = "customtabs.startAnimations";
	public static final String EXTRA_EXIT_ANIMATIONS = "customtabs.exitAnimations";
	public static final String EXTRA_URL_BAR_HIDING = "customtabs.urlBarHiding";
	public static final String EXTRA_CLOSE_BUTTON_ICON = "customtabs.closeButtonIcon";
	public static final String EXTRA_SHOW_TITLE = "customtabs.showTitle";
	public static final String EXTRA_DEFAULT_SHARE_MENU_ITEM = "customtabs.defaultShareMenuItem";
	public static final String KEY_LABEL = "label";
	public static final String KEY_PENDING_INTENT = "pendingIntent";
	public static final String KEY_ICON = "icon";
	public static final String KEY_TINT = "tint";

	public final Intent intent;

	private CustomTabsIntent(Intent intent) {
		this.intent = intent;
	}

	public void launchUrl(Context context, Uri url) {
		intent.setData(url);
		context.startActivity(intent);
	}

	public static final class Builder {
		private final Intent _intent = new Intent(Intent.ACTION_VIEW);
		private final ArrayList<Bundle> _menuItems = new ArrayList<>();

		public Builder(CustomTabsSession session) {
			Bundle extras = new Bundle();
			extras.putBinder(EXTRA_SESSION, session == null ? null : session.getService());
			_intent.putExtras(extras);
		}

		public Builder setToolbarColor(int color) {
			_intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
			return this;
		}

		public Builder setSecondaryToolbarColor(int color) {
			_intent.putExtra(EXTRA_SECONDARY_TOOLBAR_COLOR, color);
			return this;
		}

		public Builder addMenuItem(String label, PendingIntent pendingIntent) {
			Bundle item = new Bundle();
			item.putString(KEY_LABEL, label);
			item.putParcelable(KEY_PENDING_INTENT, pendingIntent);
			_menuItems.add(item);
			return this;
		}

		public Builder setActionButton(Bitmap icon, String description, PendingIntent pendingIntent, boolean shouldTint) {
			Bundle button = new Bundle();
			button.putParcelable(KEY_ICON, icon);
			button.putString(KEY_LABEL, description);
			button.putParcelable(KEY_PENDING_INTENT, pendingIntent);
			button.putBoolean(KEY_TINT, shouldTint);
			_intent.putExtra(EXTRA_ACTION_BUTTON, button);
			return this;
		}

		/**
		 * In this stub the animation ids ride as an int-array extra and launchUrl ignores them;
		 * the library builds an ActivityOptions bundle from the start animations and passes it to
		 * startActivity.
		 */
		public Builder setStartAnimations(Context context, int enterResId, int exitResId) {
			_intent.putExtra(EXTRA_START_ANIMATIONS, new int[]{enterResId, exitResId});
			return this;
		}

		public Builder setExitAnimations(Context context, int enterResId, int exitResId) {
			_intent.putExtra(EXTRA_EXIT_ANIMATIONS, new int[]{enterResId, exitResId});
			return this;
		}

		public Builder enableUrlBarHiding() {
			_intent.putExtra(EXTRA_URL_BAR_HIDING, true);
			return this;
		}

		public Builder setCloseButtonIcon(Bitmap icon) {
			_intent.putExtra(EXTRA_CLOSE_BUTTON_ICON, icon);
			return this;
		}

		public Builder setShowTitle(boolean showTitle) {
			_intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
			return this;
		}

		public Builder addDefaultShareMenuItem() {
			_intent.putExtra(EXTRA_DEFAULT_SHARE_MENU_ITEM, true);
			return this;
		}

		public CustomTabsIntent build() {
			_intent.putParcelableArrayListExtra(EXTRA_MENU_ITEMS, _menuItems);
			return new CustomTabsIntent(_intent);
		}
	}
}
