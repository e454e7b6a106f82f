package me.dorrera.androidApp;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.data.SuggestedNetwork;

final class SuggestedDirectionsListener implements f_2.i {
    private final WifiManagerActivity activity;
    private final SuggestedNetwork suggestedNetwork;

    SuggestedDirectionsListener(WifiManagerActivity activity, SuggestedNetwork suggestedNetwork) {
        this.activity = activity;
        this.suggestedNetwork = suggestedNetwork;
    }

    @Override
    public final void a(f_2 materialDialog) {
        WifiManagerActivity wifiManagerActivity = activity;
        SuggestedNetwork suggestedNetwork = this.suggestedNetwork;
        wifiManagerActivity.trackEvent("dialog_suggested", "get_directions", null);
        // The preference is applied before the map opens. apply() updates memory at once and
        // writes to disk in the background, so the flag holds even if showing the map fails.
        PreferenceManager.getDefaultSharedPreferences(wifiManagerActivity).edit().putBoolean("pref_learned_gg", true).apply();
        wifiManagerActivity.showSuggestedOnMap(suggestedNetwork);
    }
}
