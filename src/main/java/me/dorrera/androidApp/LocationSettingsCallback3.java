/*
 * Handles the result of a location-settings check for the activity, branching on the status code.
 * When the settings are already met, it may start location tracking and, after a short delay,
 * rerun the offline-network flow. When a resolution is needed, it launches the system dialog,
 * whose answer returns to the activity under request code 3423. When no change is possible, it
 * logs and re-enables the location button. After the switch, the activity's Google API client is
 * disconnected.
 */
package me.dorrera.androidApp;

import android.content.IntentSender;
import android.os.Handler;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import logging.Logger;
import me.dorrera.androidApp.system.LocationTracker;

final class LocationSettingsCallback3 implements ResultCallback {
    private final WifiManagerActivity activity;

    LocationSettingsCallback3(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Result result) {
        WifiManagerActivity wifiManagerActivity = activity;
        Status status = ((LocationSettingsResult) result).getStatus();
        switch (status.getStatusCode()) {
            // Settings already satisfied
            case 0:
                // Set by the offline dialog's enable-location button. Clearing it here means a
                // later satisfied check only rebuilds the drawer and does not start tracking
                // again.
                if (wifiManagerActivity.locationRequested) {
                    wifiManagerActivity.locationRequested = false;
                    LocationTracker.start(wifiManagerActivity);
                    // Posting ShowDelayedRunnable on the main looper calls
                    // scheduleOfflineNetwork(true) 750 ms later, after LocationTracker.start has
                    // been called.
                    new Handler(wifiManagerActivity.getMainLooper()).postDelayed(new ShowDelayedRunnable(wifiManagerActivity), 750);
                }
                // The drawer is rebuilt whether or not the request came from the dialog.
                wifiManagerActivity.setupDrawer();
                break;
            // Resolution required: ask the user to change the settings
            case 6:
                try {
                    status.startResolutionForResult(wifiManagerActivity, 3423);
                    break;
                } catch (IntentSender.SendIntentException e) {
                    // A failed launch is logged and the button is re-enabled so the user can retry.
                    Logger.e("change settings resolution failed");
                    // The location card asks without the offline dialog's button.
                    if (wifiManagerActivity.locationButton != null) {
                        wifiManagerActivity.locationButton.setClickable(true);
                    }
                    break;
                }
            // Settings change unavailable
            case 8502:
                Logger.e("change settings unavailable");
                wifiManagerActivity.locationButton.setClickable(true);
                break;
        }
        // Runs after every branch, including status codes the switch does not list, which take no
        // other action.
        wifiManagerActivity.googleApiClient.disconnect();
    }
}
