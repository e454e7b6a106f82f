/*
 * Opens the bundled license text in the in-app BrowserActivity, passing its file URL and the
 * clicked preference's title under "browser_url" and "browser_title", after logging a click event.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.preference.Preference;

final class CreditsClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsActivity.SettingsFragment activity;

	CreditsClickListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final SettingsActivity.SettingsFragment host = this.activity;

		host.activity.trackEvent("preference", "click", "about_credits");

		Intent intent = new Intent(host.activity, BrowserActivity.class);
		intent.putExtra("browser_url", "file:///android_asset/license.txt");
		// getTitle returns a CharSequence, so the title extra is stored as a CharSequence, not a
		// String.
		intent.putExtra("browser_title", preference.getTitle());

		host.startActivity(intent);
		return true;
	}
}
