/*
 * Reacts to the autoconnect switch by logging enable or disable and passing the new value to
 * ConnectionManager.
 */
package me.dorrera.androidApp;

import android.preference.Preference;

import me.dorrera.androidApp.connect.ConnectionManager;

final class AutoconnectChangeListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity.SettingsFragment activity;

	AutoconnectChangeListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final SettingsActivity.SettingsFragment host = this.activity;

		// The cast needs a Boolean; another type throws ClassCastException and null throws on
		// unboxing.
		boolean value = (Boolean) newValue;
		host.activity.trackEvent("preference", value ? "enable" : "disable", "autoconnect");

		ConnectionManager.setAutoConnect(value);

		// Returning true lets the preference keep the new value.
		return true;
	}
}
