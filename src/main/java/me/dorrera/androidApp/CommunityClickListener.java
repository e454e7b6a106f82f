/*
 * Opens an external community link in whatever app handles ACTION_VIEW, after logging a click
 * event for it.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class CommunityClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsActivity.SettingsFragment activity;

	CommunityClickListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final SettingsActivity.SettingsFragment host = this.activity;

		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://bit.ly/appAndroidBeta"));
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task instead of on top of the
		// settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		host.activity.trackEvent("preference", "click", "browser_community");
		host.startActivity(intent);
		return true;
	}
}
