/*
 * Get-directions button of the suggested-network dialog. It logs the event, stores pref_learned_gg
 * as true in the default shared preferences, then shows the captured suggested network on the map.
 */
package me.dorrera.androidApp;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.data.SuggestedNetwork;

final class SuggestedDirectionsListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;
    private final SuggestedNetwork suggestedNetwork;

    SuggestedDirectionsListener(WifiManagerActivity activity, SuggestedNetwork suggestedNetwork) {
        this.activity = activity;
        this.suggestedNetwork = suggestedNetwork;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        SuggestedNetwork suggestedNetwork = this.suggestedNetwork;
        wifiManagerActivity.trackEvent("dialog_suggested", "get_directions", null);
        // apply() writes to disk asynchronously while updating the in-memory value at once, so the
        // map opens without waiting for the write.
        PreferenceManager.getDefaultSharedPreferences(wifiManagerActivity).edit().putBoolean("pref_learned_gg", true).apply();
        wifiManagerActivity.showSuggestedOnMap(suggestedNetwork);
    }
}
