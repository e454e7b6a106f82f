/*
 * Handles the connected-network notification switch. It logs the change, then either asks
 * ConnectionManager to refresh when switched on, or removes both the login and the persistent
 * notifications when switched off.
 */
package me.dorrera.androidApp;

import android.preference.Preference;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.system.NotificationHelper;

final class ConnectedNotificationListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity.SettingsFragment activity;

	ConnectedNotificationListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final SettingsActivity.SettingsFragment host = this.activity;
		// The cast needs a non-null Boolean or it throws.
		boolean value = (Boolean) newValue;
		host.activity.trackEvent("preference", value ? "enable" : "disable", "notification_connected");

		// Switching on only triggers a refresh; whether a notification then appears is decided
		// inside ConnectionManager.
		if (value) {
			ConnectionManager.refresh();
		} else {
			// Clear all stale notifications
			NotificationHelper.getInstance(host.activity).clearNotification(NotificationHelper.NotificationType.LOGIN);
			NotificationHelper.getInstance(host.activity).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
		}

		return true;
	}
}
