/*
 * Wraps a scanned AccessPoint with the flags the network list needs: current or connected state,
 * remembered password, blocked state, and the stored autoconnect, notification and favorite
 * settings for its SSID and security type. buildList turns a whole scan into a sorted list holding
 * one entry per SSID among secured and among open networks, while create builds a single item from
 * cached results only. getSecurityState feeds NetworkStatus2.fromItem, which in turn drives
 * compareTo, so the order of both enums shapes the list order.
 */
package me.dorrera.androidApp.network.status;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import logging.Logger;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.NetworksFavorite;
import me.dorrera.androidApp.data.NetworksNoAutoconnect;
import me.dorrera.androidApp.data.NetworksNoNotification;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.Security;
import me.dorrera.connection.util.SecurityType;

public final class NetworkItem extends AccessPoint implements Comparable {
    public String hash;

    public boolean autoJoin;
    /** Wifi network is currently connected */
    public boolean current;
    /** The active network with this SSID */
    public boolean connected;

    /** The passwords is cached so no user input is needed to connect */
    public boolean remembered = false;
    /** Autoconnect disabled for this location and network */
    public boolean noAutoconnect;
    /** Notification disabled for this network */
    public boolean noNotification;
    /** Network considered blocked */
    public boolean blocked;
    /** Device location */
    public final Geolocation location;
    /** This network is a favorite */
    public boolean favorite;

    /** Status representation */
    public NetworkStatus2 status;
    public String key;

    /**
     * Every item starts at NOT_TESTED, so fromItem derives its shown status from the security
     * state until a test sets another one; location is null when no stored location exists.
     */
    private NetworkItem(AccessPoint ap, Geolocation location) {
        super(ap.ssid, ap.bssid, ap.frequency, ap.level, ap.security, ap.networkId);
        this.location = location;
        this.status = NetworkStatus2.NOT_TESTED;
    }

    /**
     * Returns null for a null scan and throws for a null context. With skipResultCache true,
     * remembered and blocked come from SharedNetworksManager's cached map; with it false, a
     * NetworksCheckTask runs over the whole list and this thread waits for its result, so the call
     * blocks until that task finishes.
     */
    public static List<NetworkItem> buildList(Context context, List<AccessPoint> accessPoints, boolean skipResultCache) {
        if (context == null)
            throw new NullPointerException();
        if (accessPoints == null)
            return null;

        StoredLocation storedLocation = LocationTracker.getStoredLocation();
        Geolocation currentLocation = storedLocation != null ? storedLocation.geolocation : null;
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        String currentBssid = connectionManager.isConnected() ? connectionManager.getCurrentBssid() : null;
        HashMap<String, Boolean> cachedResults = skipResultCache ? SharedNetworksManager.getResultCache() : null;

        List<NetworkItem> networkList = new ArrayList<NetworkItem>(accessPoints.size());
        List<String> resultedBssids = new ArrayList<String>();
        List<String> blockedBssids = new ArrayList<String>();

        for (AccessPoint accessPoint : accessPoints) {
            // Null entries and entries with an empty SSID are dropped, so the result can be
            // shorter than the input.
            if (accessPoint == null || TextUtils.isEmpty(accessPoint.ssid))
                continue;

            NetworkItem item = new NetworkItem(accessPoint, currentLocation);
            if (currentBssid != null)
                item.current = currentBssid.equals(accessPoint.bssid);

            if (cachedResults != null) {
                // A present entry marks a secured item remembered, and a false value also marks it
                // blocked; open items keep remembered false. Example: a false entry on a PSK item
                // gives remembered true and blocked true.
                Boolean result = cachedResults.get(item.bssid);
                boolean resultFound = result != null;
                if (item.security.securityType != SecurityType.OPEN)
                    item.remembered = resultFound;
                item.blocked = resultFound && !result;
            }
            networkList.add(item);
            item.noAutoconnect = NetworksNoAutoconnect.hasAutoconnect(context, item.ssid, item.security.securityType, currentLocation);
            item.noNotification = NetworksNoNotification.hasNotification(context, item.ssid, item.security.securityType);
            item.favorite = NetworksFavorite.isFavorite(context, item.ssid, item.security.securityType, currentLocation, item.bssid);
        }

        if (!skipResultCache) {
            // Wait for the network check to finish
            SharedNetworksManager.NetworksCheckTask networksCheckTask = SharedNetworksManager.getInstance(context).new NetworksCheckTask();
            try {
                HashMap<String, Boolean> result = (HashMap<String, Boolean>) networksCheckTask
                        .execute(networkList)
                        .get();

                for (String remembered : result.keySet()) {
                    resultedBssids.add(remembered);
                    if (!result.get(remembered))
                        blockedBssids.add(remembered);
                }

                // An empty result leaves every item not remembered and not blocked, since no
                // cached lookup ran on this path.
                if (resultedBssids.size() != 0) {
                    for (NetworkItem networkItem : networkList) {
                        if (networkItem.security.securityType != SecurityType.OPEN)
                            networkItem.remembered = resultedBssids.contains(networkItem.bssid);
                        networkItem.blocked = blockedBssids.contains(networkItem.bssid);
                    }
                }
            } catch (InterruptedException|ExecutionException e) {
                // On interruption or task failure the error is only logged, and the list is still
                // sorted and returned with remembered and blocked left false.
                Logger.e(e, "background get interruption");
            }
        }

        // Sorting must come before the duplicate sweep, because the sweep keeps whichever item
        // with a given SSID sorts first.
        Collections.sort(networkList);

        // Do another sweep where we remove duplicate SSIDs,
        // separately among secured and among open networks
        Set<String> securedSsidList = new HashSet<String>();
        Set<String> openSsidList = new HashSet<String>();

        // Secured and open items use separate sets, so an open and a secured network sharing an
        // SSID both stay. Example: two secured items named Home on 2412 and 5180 with equal
        // current, favorite and status put the 5180 one first, so the 2412 one is removed.
        Iterator<NetworkItem> networkItemIterator = networkList.iterator();
        while (networkItemIterator.hasNext()) {
            NetworkItem networkItem = networkItemIterator.next();
            if (Security.isSecured(networkItem)) {
                if (securedSsidList.contains(networkItem.ssid))
                    // Keep only the first item in the sorted list
                    networkItemIterator.remove();
                else
                    securedSsidList.add(networkItem.ssid);
            } else {
                if (openSsidList.contains(networkItem.ssid))
                    networkItemIterator.remove();
                else
                    openSsidList.add(networkItem.ssid);
            }
        }

        return networkList;
    }

    /**
     * Never runs the check task: remembered and blocked come only from the cached map and stay
     * false when it is null or has no entry for this BSSID. Returns null for a null access point
     * or an empty SSID.
     */
    public static NetworkItem create(Context context, AccessPoint accessPoint) {
        if (context == null)
            throw new NullPointerException();

        if (accessPoint == null || TextUtils.isEmpty(accessPoint.ssid))
            return null;

        StoredLocation storedLocation = LocationTracker.getStoredLocation();
        Geolocation currentLocation = storedLocation != null ? storedLocation.geolocation : null;
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        String currentBssid = connectionManager.isConnected() ? connectionManager.getCurrentBssid() : null;

        NetworkItem item = new NetworkItem(accessPoint, currentLocation);

        if (currentBssid != null) {
            item.current = currentBssid.equals(accessPoint.bssid);
        }

        HashMap<String, Boolean> cachedResults = SharedNetworksManager.getResultCache();
        if (cachedResults != null) {
            Boolean result = cachedResults.get(item.bssid);
            boolean resultFound = result != null;
            if (item.security.securityType != SecurityType.OPEN)
                item.remembered = resultFound;
            item.blocked = resultFound && !result;
        }

        item.noAutoconnect = NetworksNoAutoconnect.hasAutoconnect(context, item.ssid, item.security.securityType, currentLocation);
        item.noNotification = NetworksNoNotification.hasNotification(context, item.ssid, item.security.securityType);
        item.favorite = NetworksFavorite.isFavorite(context, item.ssid, item.security.securityType, currentLocation, item.bssid);

        return item;
    }

    /**
     * Get security state
     */
    public final SecurityState getSecurityState() {
        // is ssid set?
        if (!TextUtils.isEmpty(ssid)) {
            // An empty SSID, or any security type other than OPEN, PSK and WEP, ends at
            // CLOSED_NOT_HANDLED; a remembered shared password outranks a saved one, so an item
            // with both reports CLOSED_SHARED.
            switch (security.securityType) {
                case OPEN:
                    // no password required
                    return SecurityState.OPEN;
                case PSK:
                case WEP:
                    // password required, do we have it cached?
                    if (remembered)
                        // yes
                        return SecurityState.CLOSED_SHARED;

                    // do we have a private password?
                    if (networkId >= 0)
                        // yes
                        return SecurityState.CLOSED_SAVED;

                    // password required but we don't have it
                    return SecurityState.CLOSED_NO_PASSWORD;
            }
        }

        // not handled before
        return SecurityState.CLOSED_NOT_HANDLED;
    }

    /**
     * current needs an exact BSSID match with the current access point, while connected needs the
     * same SSID and security type, so several items of one network can be connected but only
     * matching BSSIDs are current. The current access point is dereferenced directly, so
     * ConnectionManager must return one.
     */
    public final void updateCurrent(Context context) {
        AccessPoint currentAccessPoint = ConnectionManager.getInstance(context).getCurrentAccessPoint();
        this.current = this.bssid != null && currentAccessPoint.bssid != null && this.bssid.equals(currentAccessPoint.bssid);

        String currentSSID = ConnectionManager.getInstance(context).getCurrentSsid();
        this.connected = this.ssid != null &&
                currentSSID != null &&
                this.security.securityType == currentAccessPoint.security.securityType &&
                this.ssid.equals(currentSSID);
    }

    /**
     * Puts the current item first, then favorites, then orders by the status fromItem derives,
     * whose enum comparison follows declaration order. Example: items derived as ONLINE and
     * OPEN_NOT_TESTED put the ONLINE one first. Anything but a NetworkItem throws
     * ClassCastException.
     */
    @Override
    public final int compareTo(Object another) {
        final NetworkItem right = (NetworkItem)another;
        if (this.current && !right.current)
            return -1;
        else if (!this.current && right.current)
            return 1;
        else if (!this.favorite && right.favorite)
            return 1;
        else if (this.favorite && !right.favorite)
            return -1;
        final int status = NetworkStatus2.fromItem(this).compareTo(NetworkStatus2.fromItem(right));
        // Equal status falls back to higher frequency first; equal frequency compares equal, and
        // the stable Collections.sort then keeps scan order.
        if (status != 0)
            return status;
        else if (this.frequency < right.frequency)
            return 1;
        else if (this.frequency > right.frequency)
            return -1;
        return 0;
    }
}
