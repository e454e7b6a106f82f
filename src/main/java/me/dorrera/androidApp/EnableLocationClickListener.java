/*
 * Click handler for the offline dialog's location button: it logs the click, sets
 * locationRequested, then calls enableLocation.
 */
package me.dorrera.androidApp;

import android.view.View;

final class EnableLocationClickListener implements View.OnClickListener {
    private final WifiManagerActivity activity;

    EnableLocationClickListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.trackEvent("dialog_schedule_offline", "enable_location", null);
        // Set before enableLocation, because LocationSettingsCallback3 reads this flag to decide
        // whether to start tracking and reopen the offline dialog.
        activity.locationRequested = true;
        activity.enableLocation();
    }
}
