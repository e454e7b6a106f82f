/*
 * Gathers a one-time snapshot of the device's Wi-Fi, connection and location state and classifies
 * the visible networks. It reports the results as an "initial_snapshot" event to both Firebase
 * Analytics and AnalyticsTracker2. It runs as its own thread because it blocks until
 * SharedNetworksManager and NetworkStatusCache have finished loading. It then fetches missing
 * statuses synchronously. reportNearbyCount sends one more value under the same event category.
 * Callers use it separately, once a nearby count is known.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.connection.ConnectionManager;

public final class InitialSnapshotThread extends Thread {
    private final Context context;
    private final String trackingId;

    public InitialSnapshotThread(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    @Override
    public final void run() {
        final ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        final boolean wifiStatus = connectionManager.isWifiEnabled();
        final boolean connectedStatus = connectionManager.isConnected();
        final boolean locationStatus = LocationTracker.isLocationEnabled();
        // Permission counts as granted only when both fine and coarse location are granted. Either
        // one missing reports "denied".
        final boolean locationPermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        final boolean hasLastLocation = LocationTracker.getStoredLocation() != null;
        int eligibleCount = 0, captiveCount = 0, uneligible = 0, sharedAvailable = 0;

        // wait for both the shared networks and the status cache to finish loading
        final CountDownLatch latch = new CountDownLatch(2);
        // The shared-networks side follows the same rule as NetworkStatusCache.notifyWhenLoaded.
        // The latch is queued while that side is loading, or counted down at once if it is not.
        // This keeps the count of 2 reachable in all four combinations.
        final SharedNetworksManager sharedNetworks = SharedNetworksManager.getInstance(context);
        synchronized (sharedNetworks.loadWaiters) {
            if (sharedNetworks.loading)
                sharedNetworks.loadWaiters.add(latch);
            else
                latch.countDown();
        }
        NetworkStatusCache.notifyWhenLoaded(context, latch);
        try {
            // An interrupt is swallowed and the snapshot goes ahead, possibly before either cache
            // has finished loading.
            latch.await();
        } catch (InterruptedException ignored) {
        }
        final List<NetworkItem> networks = NetworkItem.buildList(context, connectionManager.getScanResults(),
                false);
        if (networks != null) {
            // Passing async = false runs the batch lookup on this thread, so the statuses it
            // stores are available to lookupStatus in the loop below.
            NetworkStatusCache.fetchStatuses(context, networks, false);
            for (NetworkItem item : networks) {
                NetworkStatus networkStatus = NetworkStatusCache.lookupStatus(context, item);
                if (networkStatus != null) {
                    // Cached values fill in only what the scan left empty: a hash that is still
                    // null, or a status that is still NOT_TESTED. Values already on the item are
                    // kept.
                    if (item.hash == null)
                        item.hash = networkStatus.redirect;
                    if (item.status == NetworkStatus2.NOT_TESTED)
                        item.status = networkStatus.state;
                }

                // The connected network is always counted as eligible. Any other network counts as
                // captive when its status is CAPTIVE_UNMANAGED. It counts as uneligible when it is
                // inaccessible, or blocked with a negative frequency. Example: a non-current open
                // network that is blocked at frequency -1 counts as uneligible.
                if (!item.current && (!SecurityState.isAccessible(item) || item.status == NetworkStatus2.CAPTIVE_UNMANAGED
                        || (item.blocked && item.frequency < 0))) {
                    if (item.status == NetworkStatus2.CAPTIVE_UNMANAGED)
                        captiveCount++;
                    else
                        uneligible++;
                } else {
                    eligibleCount++;
                }

                // The shared count is independent of the three buckets above. A remembered,
                // unblocked network is counted both here and in one of eligible, captive or
                // uneligible.
                if (item.remembered && !item.blocked) {
                    sharedAvailable++;
                }
            }
        }


        Bundle appEvent = new Bundle();
        appEvent.putString("wifi_status", wifiStatus ? "on" : "off");
        appEvent.putString("connected", connectedStatus ? "yes" : "no");
        appEvent.putString("location_permission", locationPermission ? "granted" : "denied");
        // This is a three-way value. It is "off" whenever there is no stored location, whatever
        // the location setting. It is "cached" when a stored location exists but location is
        // disabled, and "on" only when both hold.
        appEvent.putString("location_status", hasLastLocation ? (locationStatus ? "on" : "cached") : "off");
        appEvent.putLong("eligible", eligibleCount);
        appEvent.putLong("captive", captiveCount);
        appEvent.putLong("uneligible", uneligible);
        appEvent.putLong("shared", sharedAvailable);
        FirebaseAnalytics.getInstance(context).logEvent("initial_snapshot", appEvent);

        // The same values go to the second tracker as separate events, one per label. The counts
        // are passed as the numeric value and the state flags as 0.
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_status",
                wifiStatus ? "on" : "off", 0);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "connected",
                connectedStatus ? "yes" : "no", 0);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "location_permission",
                locationPermission ? "granted" : "denied", 0);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "location_status",
                hasLastLocation ? (locationStatus ? "on" : "cached") : "off", 0);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_networks", "eligible",
                eligibleCount);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_networks", "captive",
                captiveCount);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_networks", "uneligible",
                uneligible);
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_shared", "shared",
                sharedAvailable);
    }

    /**
     * Reports the number of nearby shared networks as a single event, using the same category and
     * action as the shared count in run.
     */
    public static void reportNearbyCount(Context context, String trackingId, int count) {
        AnalyticsTracker2.getInstance(context).sendEvent(trackingId, "initial_snapshot", "wifi_shared",
                "nearby", count);
    }
}
