/*
 * Opens the terms and conditions in the in-app BrowserActivity, after logging a click event. It
 * picks the Italian page when the default locale's language is Italian and the English page
 * otherwise.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

final class TermsClickListener implements Preference.OnPreferenceClickListener {
	private final SettingsActivity.SettingsFragment activity;

	TermsClickListener(SettingsActivity.SettingsFragment activity) {this.activity = activity;}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final SettingsActivity.SettingsFragment host = this.activity;

		host.activity.trackEvent("preference", "click", "about_terms");

		final String url;
		// Only the language is compared, so any Italian locale matches, e.g. it_CH as well as
		// it_IT.
		if (Locale.ITALY.getLanguage().equals(Locale.getDefault().getLanguage())) {
			url = "http://legal.app.example/it/eula/app";
		} else {
			url = "http://legal.app.example/en/eula/app";
		}

		Intent intent = new Intent(host.activity, BrowserActivity.class);
		intent.putExtra("browser_title", host.getString(R.string.login_terms_conditions));
		intent.putExtra("browser_url", url);
		// The title comes from the fragment's string resources, but the start goes through
		// host.activity.
		host.activity.startActivity(intent);
		return true;
	}
}
