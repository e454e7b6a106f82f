/*
 * Keeps one process-wide location source. start creates the singleton and connects Google Play
 * services; once connected, it requests fused updates, and if the connection fails it polls the
 * best enabled platform provider every 2 minutes instead. Every fix goes through handleLocation,
 * which accepts only newer fixes, replaces the single cached StoredLocation and updates the speed
 * values. getStoredLocation returns the last location and refreshes it first when it is older than
 * 30 s with Play services connected, or 8 s without. requestSingleFix adds a one-off GPS fix with
 * a 20 s timeout.
 */
package me.dorrera.androidApp.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.data.StoredLocation;
import timber.log.Timber;

public final class LocationTracker implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
	
	/**
	 * Guards creation and connection in start; the other static accessors read instance without
	 * it.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Period of the fallback polling loop in retryRunnable.
	 */
	public static final long MIN_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);
	/**
	 * In resolveLocation's provider scan, last-known fixes newer than this count as recent.
	 */
	private static final long LAST_LOCATION_MAX_AGE_MS = TimeUnit.SECONDS.toMillis(20);
	private static final long STALE_LOCATION_MAX_AGE_MS = TimeUnit.SECONDS.toMillis(8);
	private static final long CONNECTED_MAX_AGE_MS = TimeUnit.SECONDS.toMillis(30);
	
	private static final long PLAY_SERVICES_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
	private static final long PLAY_SERVICES_FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15);
	private static final long SINGLE_FIX_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);
	
	private static LocationTracker instance;
	
	private GoogleApiClient apiClient;
	
	/**
	 * Time of the newest fix accepted by handleLocation. The starting value 0 makes the first
	 * resolveLocation always fetch a fix.
	 */
	private long lastFixTime = 0;
	private StoredLocation lastStoredLocation;
	private double currentSpeed;
	
	/**
	 * Set once fused updates are requested, so repeated start or onConnected calls do not register
	 * twice. onConnectionSuspended clears it.
	 */
	private boolean updatesRequested;
	/**
	 * Makes sure retryRunnable is posted only once, however many connection failures arrive.
	 */
	private boolean pollingStarted;
	
	private Criteria criteria;
	
	final LocationManager locationManager;
	private final Set<Object> listeners;
	
	final Context context;
	Handler handler;
	private Runnable retryRunnable, timeoutRunnable;
	LocationListener singleUpdateListener;

	/**
	 * Speed computed from the previous and the newest stored location. It is static, so
	 * getSpeedKmh works even before start.
	 */
	public static double speedKmh = 0.0;
	
	
	private LocationTracker(Context context) {
		
		this.context = me.dorrera.util.AppContexts.getApplication(context);
		
		locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
		listeners = new HashSet<Object>();
		
		// criteria used to pick the backup provider
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setSpeedRequired(false);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		
		handler = new Handler(Looper.getMainLooper());
		retryRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Both permissions are required. Without them this round is skipped, but the loop
				// still reschedules itself.
				if (ContextCompat.checkSelfPermission(LocationTracker.this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(LocationTracker.this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					
					// Chooses among enabled providers only, using the coarse, no-cost,
					// medium-power criteria; null means none qualifies.
					String provider = locationManager.getBestProvider(criteria, true);
					try {
						
						if (provider != null)
							locationManager.requestSingleUpdate(provider, LocationTracker.this, Looper.getMainLooper());
					} catch (IllegalArgumentException e) {
						Timber.e(e, "requested provider not available anymore");
					}
				}
				
				// Reposts itself every time, so once started the polling never stops on its own.
				handler.postDelayed(this, MIN_UPDATE_INTERVAL_MS);
			}
		};
		
		apiClient = new GoogleApiClient.Builder(this.context)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();
	}


	/**
	 * Throws if start has not been called. Otherwise it returns the last location after a possible
	 * refresh, which is null while no fix or cached location exists.
	 */
	public static StoredLocation getStoredLocation() {
		
		if (instance == null)
			throw new IllegalArgumentException("client is not active");
		
		return instance.resolveLocation();
	}
	
	public static void start(Context context) {
		
		if (context == null)
			throw new NullPointerException();
		
		synchronized (LOCK) {
			
			if (instance == null)
				instance = new LocationTracker(context);
			
			LocationTracker instance = LocationTracker.instance;
			// A repeated start on a connected client only requests updates, which updatesRequested
			// guards. Otherwise connect leads to onConnected doing the same.
			if (instance.apiClient.isConnected()) {
				instance.requestPlayServicesUpdates();
			} else {
				instance.apiClient.connect();
			}
		}
	}

	public static void requestSingleFix() {
		
		if (instance == null)
			throw new IllegalArgumentException("client is not active");

		LocationTracker instance = LocationTracker.instance;

		if (ContextCompat.checkSelfPermission(instance.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(instance.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Requests one GPS fix, replaces the handler with a new main-looper handler and
			// schedules the stop task after 20 s. Nothing happens without both permissions.
			instance.singleUpdateListener = new SingleUpdateListener(instance);
			instance.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, instance.singleUpdateListener, instance.context.getMainLooper());

			instance.handler = new Handler(instance.context.getMainLooper());
			instance.timeoutRunnable = new LocationPermissionStopTask(instance);

			instance.handler.postDelayed(instance.timeoutRunnable, SINGLE_FIX_TIMEOUT_MS);
		}
	}
	
	public static boolean isLocationEnabled() {
		
		if (instance == null)
			throw new IllegalArgumentException("client is not active");

		LocationTracker instance = LocationTracker.instance;
		// True when either the GPS or the network provider is enabled; other providers are not
		// checked.
		return instance.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
			|| instance.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static double getCurrentSpeed() {

		if (instance == null)
			throw new IllegalArgumentException("client is not active");

		// Last speed set by handleLocation. It stays 0 until a fix arrives with a previous
		// location or with a reported speed.
		return instance.currentSpeed;
	}

	public static double getSpeedKmh() {
		return speedKmh;
	}
	
	private StoredLocation resolveLocation() {
		
		boolean connected = apiClient.isConnected();
		
		long delta = System.currentTimeMillis() - lastFixTime;
		// Example: with Play services connected and the last fix 25 s old, 25 s is within 30 s, so
		// the current location is returned. Disconnected, the same fix is past 8 s, so a new one
		// is fetched.
		long allowedDelta = connected ? CONNECTED_MAX_AGE_MS : STALE_LOCATION_MAX_AGE_MS;
		
		if (delta > allowedDelta) {
			
			Location freshLocation = null;
			
			if (connected) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					freshLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
				}
			}
			else {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					
					List<String> matchingProviders;
					Location bestLocation = null;
					float bestAccuracy = Float.MAX_VALUE;
					long bestTime = Long.MIN_VALUE;
					// Fixes newer than 20 s ago are recent, and the most accurate of them wins.
					// Older fixes are taken only while no recent one has been found, the newest
					// first, and any later recent fix replaces them.
					long requestTime = System.currentTimeMillis() - LAST_LOCATION_MAX_AGE_MS;
					
					matchingProviders = locationManager.getAllProviders();
					if (matchingProviders != null) {
						
						for (String provider : matchingProviders) {
							
							Location location = locationManager.getLastKnownLocation(provider);
							if (location != null) {
								
								float accuracy = location.getAccuracy();
								long time = location.getTime();
								
								if (time > requestTime && accuracy < bestAccuracy) {
									
									bestLocation = location;
									bestAccuracy = accuracy;
									bestTime = time;
								} else if (time < requestTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
									
									bestLocation = location;
									bestTime = time;
								}
							}
						}
					}
					
					freshLocation = bestLocation;
				}
			}
			
			StoredLocation storedLocation = null;
			if (freshLocation == null) {
				// With no fresh fix, the last cached StoredLocation is removed from the store and
				// used. If that is also null, the previous lastStoredLocation is kept.
				storedLocation = (StoredLocation) me.dorrera.androidApp.cache.CacheManager.getInstance(context).getStore(StoredLocation.class).removeLast();
			} else {
				storedLocation = handleLocation(freshLocation);
			}
			
			if (storedLocation != null)
				lastStoredLocation = storedLocation;
		}
		
		return lastStoredLocation;
	}
	
	private void requestPlayServicesUpdates() {
		
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& !updatesRequested) {
			
			updatesRequested = true;
			
			LocationRequest request = LocationRequest.create()
					.setInterval(PLAY_SERVICES_INTERVAL_MS)
					.setFastestInterval(PLAY_SERVICES_FASTEST_INTERVAL_MS)
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
		}
	}
	
	public StoredLocation handleLocation(Location location) {

		StoredLocation refreshedLocation = null;
		
		// A fix that is not newer than the last accepted one is ignored and gives null, so an
		// out-of-order fix changes nothing.
		if (location.getTime() > lastFixTime) {

			lastFixTime = location.getTime();
			refreshedLocation = StoredLocation.fromLocation(location);

			if (refreshedLocation != null) {
				// Delete then insert keeps exactly one cached location, the one resolveLocation
				// falls back to.
				me.dorrera.androidApp.cache.CacheManager.getInstance(context).getStore(StoredLocation.class).delete();
				me.dorrera.androidApp.cache.CacheManager.getInstance(context).getStore(StoredLocation.class).insert(refreshedLocation);

				// real-time speed calculation
				StoredLocation last;
				// This is still the previous location here, because only the callers of
				// handleLocation assign the new one.
				last = lastStoredLocation;
				double speed = 0d;

				if (last == null
						|| refreshedLocation == null) {
					speed = 0d;
				} else {
					double distance = me.dorrera.androidApp.cache.GeoMath.distance(last.geolocation, refreshedLocation.geolocation);
					long timeDelta = refreshedLocation.time - last.time;
					double seconds = timeDelta / 1000.0d;

					if (seconds == 0d) {
						speed = 0d;
					} else {
						// Example: a distance of 100 over 10 s gives 100 times 3.6 divided by 10,
						// which is 36; with the distance in metres that is km/h. Equal timestamps
						// give 0 instead of an infinite value.
						speed = distance * 3.6d / seconds;
					}
					speedKmh = speed;
				}

				// fallback to location object
				if (speed == 0d && location.getSpeed() != 0f) {
					speed = location.getSpeed();
				}

				currentSpeed = speed;
			}
			
			for (Object listener : listeners)
				resolveLocation();
		}
		
		return refreshedLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		StoredLocation storedLocation = handleLocation(location);
		// Each fix also starts a background SharedNetworksManager refresh. The result is assigned
		// here because handleLocation does not set lastStoredLocation.
		SharedNetworksManager.getInstance(context).refreshInBackground(false);
		if (storedLocation != null)
			lastStoredLocation = storedLocation;
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onProviderEnabled(String provider) { }
	
	@Override
	public void onProviderDisabled(String provider) { }

	
	@Override
	public void onConnected(Bundle bundle) {
		
		// Refreshes the location from the fused last location first, then registers for fused
		// updates.
		resolveLocation();
		requestPlayServicesUpdates();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		// Without Play services, resolveLocation scans the last known fixes of the platform
		// providers instead.
		resolveLocation();
		
		// queueing periodic updates disregarding play services
		if (!pollingStarted) {
			pollingStarted = true;
			handler.post(retryRunnable);
		}
	}
	
	@Override
	public void onConnectionSuspended(int id) {
		
		// Reconnects, and onConnected then calls requestPlayServicesUpdates again.
		// The suspension cancelled the earlier request, so updatesRequested is cleared.
		updatesRequested = false;
		apiClient.connect();
	}
}
