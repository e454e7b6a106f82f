/*
 * Handles the gamification notification switch: it logs enable or disable and, only when switching
 * off, cancels any pending reminder through NotificationHelper. Switching on schedules nothing
 * here.
 */
package me.dorrera.androidApp;

import android.preference.Preference;

import me.dorrera.androidApp.system.NotificationHelper;

final class GamificationNotificationListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity.SettingsFragment activity;

	GamificationNotificationListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final SettingsActivity.SettingsFragment host = this.activity;

		boolean value = (Boolean) newValue;
		host.activity.trackEvent("preference", value ? "enable" : "disable", "notification_gamification");

		if (!value) {
			// Cancel any existing notifications if we're disabling
			NotificationHelper.getInstance(host.activity).cancelReminder();
		}

		// Returning true lets the preference keep the new value in both cases.
		return true;
	}
}
