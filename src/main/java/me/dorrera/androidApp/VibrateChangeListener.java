/*
 * Logs an enable or disable event when the vibrate notification switch changes and accepts the new
 * value; vibration itself is not set up here.
 */
package me.dorrera.androidApp;

import android.preference.Preference;

final class VibrateChangeListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity.SettingsFragment activity;

	VibrateChangeListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final SettingsActivity.SettingsFragment host = this.activity;

		// A null or non-Boolean newValue throws on this cast.
		boolean value = (Boolean) newValue;
		host.activity.trackEvent("preference", value ? "enable" : "disable", "notification_vibrate");
		return true;
	}
}
