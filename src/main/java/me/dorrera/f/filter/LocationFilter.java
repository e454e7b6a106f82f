package me.dorrera.f.filter;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import me.dorrera.geometry.CountryChecker;
import me.dorrera.geometry.Point2;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.LocationTracker;
import me.dorrera.f.model.NetworkItem;

/**
 * The network argument is never read, so every network gets the same answer from the device's last
 * known location.
 */
public final class LocationFilter implements NetworkFilter {
    private Context context;

    public LocationFilter(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @Override
    public final boolean shouldExclude(NetworkItem network) {
        if (SdkSettings.getCountryFilter() != null && SdkSettings.hasLocationPermission()) {
            // Looper.prepare throws if this thread already has a Looper, so only prepare one when
            // the thread has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            Location mLastLocation = LocationTracker.getInstance(context).getLastLocation(context);

            // Without a known location (client not connected or no fix) nothing is excluded.
            if (mLastLocation != null && !CountryChecker.isInsideCountry(new Point2(mLastLocation))) {
                return true;
            }
        }

        return false;
    }
}
