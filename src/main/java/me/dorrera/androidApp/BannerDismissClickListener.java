/*
 * Dismisses the privacy banner by storing the "show_tos" flag as true in the given preferences,
 * then hiding the banner view in the host activity.
 */
package me.dorrera.androidApp;

import android.content.SharedPreferences;
import android.view.View;

final class BannerDismissClickListener implements View.OnClickListener {
	private final WifiManagerActivity activity;
	private final SharedPreferences preferences;

	BannerDismissClickListener(WifiManagerActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(View view) {
		WifiManagerActivity host = this.activity;
		// apply() writes in the background, so the view is hidden without waiting for the write.
		preferences.edit().putBoolean("show_tos", true).apply();
		host.findViewById(R.id.banner_privacy).setVisibility(View.GONE);
	}
}
