package me.dorrera.androidApp;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

/**
 * Same locale rule as TermsClickListener.
 */
final class PrivacyClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsActivity.SettingsFragment activity;

	PrivacyClickListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final SettingsActivity.SettingsFragment host = this.activity;

		host.activity.trackEvent("preference", "click", "about_privacy");

		final String url;
		// Only the language is compared, so any Italian-language locale gets the Italian page and
		// all others get English.
		if (Locale.ITALY.getLanguage().equals(Locale.getDefault().getLanguage())) {
			url = "http://legal.app.example/it/privacy/";
		} else {
			url = "http://legal.app.example/en/privacy/";
		}

		// Shown inside BrowserActivity through its browser_title and browser_url extras.
		Intent intent = new Intent(host.activity, BrowserActivity.class);
		intent.putExtra("browser_title", host.getString(R.string.login_privacy_policy));
		intent.putExtra("browser_url", url);
		host.activity.startActivity(intent);
		return true;
	}
}
