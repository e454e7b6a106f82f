/*
 * Receives the one-off GPS fix requested by LocationTracker.requestSingleFix. It clears every
 * pending callback on the tracker's current handler, including the timeout task, and passes the
 * fix to handleLocation. It then unregisters itself while permissions still allow and starts a
 * background SharedNetworksManager refresh. The value from handleLocation is not kept, so
 * lastStoredLocation stays as it was.
 */
package me.dorrera.androidApp.system;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

final class SingleUpdateListener implements LocationListener {
	
	final LocationTracker tracker;
	
	
	SingleUpdateListener(LocationTracker tracker) {
		
		this.tracker = tracker;
	}


	@Override
	public void onLocationChanged(Location location) {
		
		tracker.handler.removeCallbacksAndMessages(null);
		
		if (location != null) {
			
			tracker.handleLocation(location);
		}
		
		if (tracker.singleUpdateListener != null
				&& ContextCompat.checkSelfPermission(tracker.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(tracker.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			tracker.locationManager.removeUpdates(tracker.singleUpdateListener);
		}
		
		SharedNetworksManager.getInstance(tracker.context).refreshInBackground(false);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
