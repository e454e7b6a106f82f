/*
 * Carries out the account disconnect once the confirmation dialog's positive button is pressed. It
 * disables the preference, asks the push registration service to delete its registration, logs the
 * user out, empties and then refreshes the shared-network cache, clears the persistent
 * notification, refreshes the connection state and clears the analytics user ID.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.system.GamificationPushRegistrationService;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.androidApp.system.SharedNetworksManager;

final class DisconnectConfirmListener implements MaterialDialog.SingleButtonCallback {
	private final SettingsActivity.SettingsFragment activity;
	private final Preference preference;

	DisconnectConfirmListener(SettingsActivity.SettingsFragment activity, Preference preference) {
		this.activity = activity;
		this.preference = preference;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		SettingsActivity.SettingsFragment host = this.activity;

		// The preference is disabled first so a second tap cannot start another disconnect;
		// nothing in this method enables it again.
		final Preference accountDisconnectPreference = this.preference;
		// Disable button
		accountDisconnectPreference.setEnabled(false);

		// Unregister push server
		final GamificationManager gamificationManager = GamificationManager.getInstance(host.activity);
		// startService returns at once, so the unregister with action "delete" is not awaited
		// before the logout below.
		gamificationManager.context.startService(new Intent(gamificationManager.context, GamificationPushRegistrationService.class).setAction("delete"));

		// Clear local account credentials and cached networks
		DorreraUser.logout(host.activity);
		// The cache is emptied before refreshInBackground(true), so the refresh does not start
		// from networks cached for the logged-in account.
		SharedNetworksManager.getInstance(host.activity).clearCache();

		// Trigger a refresh
		SharedNetworksManager.getInstance(host.activity).refreshInBackground(true);

		// Remove notifications
		NotificationHelper.getInstance(host.activity).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
		ConnectionManager.refresh();

		AppEventsLogger.clearUserID();
	}
}
