/*
 * Holds one process-wide fused location client and feeds its updates into Wi-Fi scanning and
 * location history. start and getInstanceAndConnect create the instance under a lock and ask it to
 * connect; onConnected then seeds the cached location and registers for updates on a dedicated
 * handler thread. Each update is cached, may trigger a Wi-Fi scan, and is recorded when the stats
 * level is above zero. getLastLocation queries the client directly instead.
 */
package me.dorrera.f.model;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import me.dorrera.database.LocationHistory;
import me.dorrera.settings.AutoConnectAgent;
import me.dorrera.settings.SdkSettings;
import me.dorrera.wifi.ConnectionStatus;

public final class LocationTracker implements com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, android.location.LocationListener, GoogleApiClient.OnConnectionFailedListener {
    public static LocationTracker instance;

    private static final Object lock = new Object();

    /**
     * Overwritten by every factory call, so update callbacks use the latest caller's context.
     */
    private static Context appContext;

    private HandlerThread handlerThread;

    public static long lastUpdate;

    public static final long updateInterval = TimeUnit.MINUTES.toMillis(10);

    /**
     * With interval below, the request asks for an update every 60 minutes but accepts them as
     * often as every 5.
     */
    private static final long fastestInterval = TimeUnit.MINUTES.toMillis(5);

    private static final long interval = TimeUnit.MINUTES.toMillis(60);

    private GoogleApiClient apiClient;

    private LocationRequest locationRequest;

    private Location lastLocation;

    /**
     * Set once updates are registered and never cleared here, so one handler thread and one
     * registration are made per instance.
     */
    private boolean requesting;

    private LocationTracker(final Context appContext) {
        if (appContext == null) throw new NullPointerException();

        LocationTracker.appContext = appContext;
        apiClient = new GoogleApiClient.Builder(LocationTracker.appContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(interval);
        this.locationRequest.setFastestInterval(fastestInterval);
        // Balanced accuracy only when data permission and opt-in are both given; otherwise
        // PRIORITY_NO_POWER, which only passes on locations other apps request.
        this.locationRequest.setPriority(SdkSettings.hasDataPermission(LocationTracker.appContext) && SdkSettings.isOptInResponse() ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : LocationRequest.PRIORITY_NO_POWER);
    }

    private void requestLocation() {
        if (apiClient.isConnected()) {
            requestUpdates();
        } else {
            apiClient.connect();
        }
    }

    /**
     * Unlike getInstance, requests location on every call; repeats are harmless because
     * requestUpdates checks requesting.
     */
    public static void start(Context context) {
        if (context == null) throw new NullPointerException();
        LocationTracker.appContext = context;

        synchronized (lock) {
            if (LocationTracker.instance == null) {
                LocationTracker.instance = new LocationTracker(appContext);
            }

            LocationTracker.instance.requestLocation();
        }
    }

    /**
     * Creates the instance if needed but does not connect it, so getLastLocation returns null
     * until another path connects.
     */
    public static LocationTracker getInstance(Context context) {
        if (context == null) throw new NullPointerException();
        LocationTracker.appContext = context;

        synchronized (lock) {
            if (LocationTracker.instance == null) {
                LocationTracker.instance = new LocationTracker(appContext);
            }
        }

        return LocationTracker.instance;
    }

    private void requestUpdates() {
        // Without location permission nothing is registered and requesting stays false, so a later
        // call can still register.
        if (SdkSettings.hasLocationPermission() && !requesting) {
            requesting = true;
            handlerThread = new HandlerThread("locationThread");
            handlerThread.start();
            // Updates arrive on the handler thread's looper, so onLocationChanged runs off the
            // main thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this, handlerThread.getLooper());
        }
    }

    /**
     * Get the LocationTracker instance; on first use it is created and its client connected.<br>
     * For location updates to work, the client must be connected.
     * @param context the application context
     * @return the LocationTracker instance.
     */
    public static LocationTracker getInstanceAndConnect(Context context) {
        if (context == null) throw new NullPointerException();
        appContext = context;

        synchronized (lock) {
            if (LocationTracker.instance == null) {
                instance = new LocationTracker(appContext);
                // An instance created earlier by getInstance is returned without connecting.
                instance.requestLocation();
            }
        }

        return instance;
    }

    /**
     * Get the lastLocation from the fused location provider
     * @param context
     * @return location
     */
    public Location getLastLocation(Context context) {
        if (instance == null) instance = new LocationTracker(context);
        // Returns null without location permission, when the client is not connected, or when the
        // provider has no fix. Non-null results are always recorded in history.
        Location location = SdkSettings.hasLocationPermission() && apiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;

        if (location != null) {
            LocationHistory.trackLocation(context, location);
        }

        return location;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Only fills the cache when no update has arrived yet, so a fresher location is not
        // overwritten.
        if (lastLocation == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        requestUpdates();
    }

    /**
     * Nothing retries here; the client stays disconnected until requestLocation runs again.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public final void onConnectionSuspended(int reason) {
        // Reconnects at once; onConnected then calls requestUpdates, which does nothing if already
        // registered.
        apiClient.connect();
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;

        if (appContext == null) {
            SdkSettings.getContext();
        }

        // Scan when not connected and the last scan is over a minute old, then record the location
        if (appContext != null) {

            AutoConnectAgent autoConnectAgent = AutoConnectAgent.getInstance(appContext);
            // Scans only when the snapshot reports no wifiDirectConnected and the last scan is
            // over a minute old, e.g. a scan at t allows the next after t + 60 s.
            boolean needsToInitiateScan = !ConnectionStatus.getInstance(autoConnectAgent.appContext).getConnectionSnapshot().wifiDirectConnected
                    && System.currentTimeMillis() > ConnectionStatus.getInstance(autoConnectAgent.appContext).getScanTime() + TimeUnit.MINUTES.toMillis(1);

            if (needsToInitiateScan) {
                ConnectionStatus.getInstance(appContext).getWifiManager().startScan();
            }
            if (SdkSettings.getStatsLevel(appContext) > 0) {
                LocationHistory.trackLocation(appContext, location);
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
