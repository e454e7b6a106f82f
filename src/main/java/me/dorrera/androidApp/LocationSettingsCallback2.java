/*
 * Handles the result of the location settings check that LeaderboardFragment starts. When settings
 * already fit, it shows status 0, disconnects the Google client and starts the geocode thread.
 * When the user can fix them, it opens the resolution dialog with REQUEST_SETTINGS, and the
 * fragment's onActivityResult continues from there. An unavailable change, or any other code, is
 * only logged or ignored.
 */
package me.dorrera.androidApp;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import timber.log.Timber;

final class LocationSettingsCallback2 implements ResultCallback<LocationSettingsResult> {
    /**
     * Must match the check in LeaderboardFragment.onActivityResult, which recognises the dialog's
     * reply by this code.
     */
    final static int REQUEST_SETTINGS = 3322;
    private final LeaderboardFragment fragment;
    LocationSettingsCallback2(LeaderboardFragment fragment) {this.fragment = fragment;}
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override public final void onResult(final LocationSettingsResult r) {
        final Status status = r.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS: {
                this.fragment.adapter.setStatus(0);
                this.fragment.googleApiClient.disconnect();
                this.fragment.startGeocodeThread();
                break;
            }
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                try {
                    // The reply goes to the activity's onActivityResult, not to this callback.
                    status.startResolutionForResult(this.fragment.activity, LocationSettingsCallback2.REQUEST_SETTINGS);
                } catch (final IntentSender.SendIntentException ex) {
                    // the resolution dialog could not be shown
                    Timber.e(ex, "could not start location settings resolution");
                }
                break;
            }
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                Timber.e("change settings unavailable");
                break;
            }
        }
    }
}
