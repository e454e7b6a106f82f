/*
 * Handles a click on the account-disconnect setting by logging an analytics event and asking for
 * confirmation in a dialog. The disconnect itself runs only if the positive button is picked,
 * through DisconnectConfirmListener, which receives the same fragment and preference.
 */
package me.dorrera.androidApp;

import android.preference.Preference;

import com.afollestad.materialdialogs.MaterialDialog;

final class AccountDisconnectClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsActivity.SettingsFragment activity;

	AccountDisconnectClickListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final SettingsActivity.SettingsFragment host = this.activity;

		host.activity.trackEvent("preference", "click", "account_disconnect");

		// Confirmation dialog
		new MaterialDialog.Builder(host.activity)
				.title(R.string.pref_account_disconnect)
				.content(R.string.pref_account_disconnect_popup)
				.cancelable(true)
				.negativeText(android.R.string.no)
				.positiveText(android.R.string.yes)
				.onPositive(new DisconnectConfirmListener(host, preference))
				.show();
		// Returning true marks the click as handled whatever the dialog outcome.
		return true;
	}
}
