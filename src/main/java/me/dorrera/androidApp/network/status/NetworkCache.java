/*
 * Tracks which Wi-Fi networks the stored NetworkHistory records mark as automatic and not manual,
 * and asks ConnectionManager to forget such networks. isKnown lazily rebuilds the static
 * knownNetworks set by handing HistoryFilter to the history store, which passes records on to
 * recordHistory; invalidate only marks the set stale. syncHistory uses HistoryCollector the same
 * way to gather automatic histories for networks other than the current one, forgets them, and
 * marks the ones missing from the latest scan as manual.
 */
package me.dorrera.androidApp.network.status;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.util.NetworkKey;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

public final class NetworkCache {
    /**
     * Guarded by synchronizing on the set itself in isKnown, which hands HistoryFilter to the
     * store inside that block, where recordHistory adds to the set.
     */
    private final static Set<NetworkKey> knownNetworks = new HashSet<NetworkKey>();
    /**
     * True means the set is stale; starting true makes the first isKnown call build it, and it is
     * cleared only inside the isKnown lock.
     */
    private static boolean initialized = true;

    public static void invalidate() {
        initialized = true;
    }

    public static void syncHistory(Context context) {
        final AccessPoint current = ConnectionManager.getInstance(context).getCurrentAccessPoint();
        final String currentName = NetworkUtils.stripQuotes(current.ssid);
        final SecurityType currentState = current.security.securityType;

        final HistoryCollector filter = new HistoryCollector(currentName, currentState);
        // HistoryCollector.accept returns false for every record and keeps the matching ones in
        // its own list and key set, which are read back below.
        CacheManager.getInstance(context).getStore(NetworkHistory.class).setIndexFilter(filter).removeLast();
        final Set<NetworkKey> keys = filter.keys;

        if (!keys.isEmpty()) {
            // Forgets every collected network, including any still visible, before the visible
            // ones are removed from keys further down.
            ConnectionManager.getInstance(context).forgetNetworks(keys);
            ConnectionManager.getInstance(context).lastScanTime = Long.MIN_VALUE;

            // Allow all networks we can see
            final List<AccessPoint> accessPoints = ConnectionManager.getInstance(context).getAccessPoints();
            // With no scan list nothing is marked manual, even though the networks were already
            // forgotten above.
            if (accessPoints != null) {
                Set<NetworkKey> exceptions = new HashSet<NetworkKey>(accessPoints.size());

                for (AccessPoint point : accessPoints) {
                    exceptions.add(new NetworkKey(point.ssid, point.security.securityType));
                }

                // Removing visible networks from keys and then dropping histories whose key is
                // gone leaves only histories of networks missing from the scan. Example: collected
                // A and B with B in the scan gives keys {A}, and only A's history is passed to
                // markManual.
                keys.removeAll(exceptions);
                Iterator<NetworkHistory> iterator = filter.histories.iterator();
                while (iterator.hasNext()) {
                    final NetworkHistory history = iterator.next();
                    if (!keys.contains(new NetworkKey(history.networkName, history.state))) {
                        iterator.remove();
                    }
                }
                NetworkHistory.markManual(context, filter.histories);
            }
        }
    }

    public static boolean isKnown(Context context, String ssid, SecurityType state) {
        final NetworkKey key = new NetworkKey(ssid, state);
        synchronized (knownNetworks) {
            // The rebuild runs under the lock, so a concurrent caller waits for it rather than
            // reading a half-filled set.
            if (initialized) {
                initialized = false;
                knownNetworks.clear();
                CacheManager.getInstance(context).getStore(NetworkHistory.class).setIndexFilter(HistoryFilter.INSTANCE).removeLast();
            }
            return knownNetworks.contains(key);
        }
    }

    /**
     * Adds the key only for records that are automatic and not manual; returning false for every
     * record keeps the calling filter from accepting any.
     */
    static final boolean recordHistory(NetworkHistory history) {
        final NetworkKey key = new NetworkKey(history.networkName, history.state);
        if (!knownNetworks.contains(key) && (history.automatic && !history.manual))
            knownNetworks.add(key);
        return false;
    }

    private static final class HistoryCollector implements IndexedFilter {
        private final String ssid;
        private final SecurityType security;

        public final List<NetworkHistory> histories;
        public final Set<NetworkKey> keys;

        public HistoryCollector(String ssid, SecurityType security) {
            this.ssid = ssid;
            this.security = security;
            this.histories = new ArrayList<NetworkHistory>();
            this.keys = new HashSet<NetworkKey>();
        }

        @Override
        public final boolean accept(int index, Cacheable cacheable) {
            final NetworkHistory history = (NetworkHistory)cacheable;
            // The current network is skipped only when both its quote-stripped name and its
            // security type match; a record with the same name but another security type is still
            // collected.
            if (history.automatic && !history.manual && (!history.networkName.equals(ssid) || history.state != security)) {
                histories.add(history);
                keys.add(new NetworkKey(history.networkName, history.state));
            }
            return false;
        }
    }
}
