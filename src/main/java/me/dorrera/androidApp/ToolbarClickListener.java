/*
 * Toolbar click handler that stores pref_learned_login as true, logs which toolbar button was
 * tapped, and opens ProfileActivity. Both flags only shape the analytics event: isProfile picks
 * the toolbar_profile or toolbar_login action, and isFirstTime adds the first_time label.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    private final WifiManagerActivity activity;
    private final boolean isProfile;
    private final boolean isFirstTime;

    ToolbarClickListener(WifiManagerActivity activity, boolean isProfile, boolean isFirstTime) {
        this.activity = activity;
        this.isProfile = isProfile;
        this.isFirstTime = isFirstTime;
    }

    @Override
    public final void onClick(View view) {
        WifiManagerActivity wifiManagerActivity = activity;
        boolean profile = isProfile;
        boolean firstTime = isFirstTime;
        PreferenceManager.getDefaultSharedPreferences(wifiManagerActivity).edit().putBoolean("pref_learned_login", true).apply();
        wifiManagerActivity.trackEvent("wifi_manager", profile ? "toolbar_profile" : "toolbar_login", firstTime ? "first_time" : null);
        // ProfileActivity opens for both profile and login taps.
        wifiManagerActivity.startActivity(new Intent(wifiManagerActivity, ProfileActivity.class));
    }
}
