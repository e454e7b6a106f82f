/*
 * Stops the tracker's single-update location listener, but only while both fine and coarse
 * location permissions are granted.
 */
package me.dorrera.androidApp.system;

import androidx.core.content.ContextCompat;

final class LocationPermissionStopTask implements Runnable {
    private final LocationTracker locator;

    LocationPermissionStopTask(LocationTracker locator) {
        this.locator = locator;
    }

    @Override
    public final void run() {
        LocationTracker locator = this.locator;
        // 0 is PackageManager.PERMISSION_GRANTED; if either check fails, the listener stays
        // registered.
        if (ContextCompat.checkSelfPermission(locator.context, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(locator.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            locator.locationManager.removeUpdates(locator.singleUpdateListener);
        }
    }
}
