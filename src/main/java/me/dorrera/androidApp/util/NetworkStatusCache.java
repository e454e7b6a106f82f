/*
 * Keeps a process-wide, in-memory map from network key to NetworkStatus, plus a set of lowercase
 * SSIDs known to be captive portals. A background CacheLoader fills both from local stores on
 * first use. Until that finishes, loaded is false and fetchStatuses does nothing, while lookups
 * see only what has been added so far. fetchStatuses asks the server for the open networks that
 * have no entry yet. cacheStatus records local results and queues new captive SSIDs for upload.
 * Callers that need the full cache register a latch through notifyWhenLoaded.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.requests.ApiCaptiveListGet;
import me.dorrera.androidApp.requests.ApiWimapFindMacBatch;
import me.dorrera.androidApp.requests.data.WimapCaptiveList;
import me.dorrera.androidApp.requests.data.WimapCaptiveListToSend;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

public final class NetworkStatusCache {
    /**
     * If the captive host list was last synced within the past three days, the server fetch in
     * refreshCaptiveList is skipped.
     */
    private static final long captiveListMaxAge = TimeUnit.DAYS.toMillis(3);
    private static final Object lock = new Object();
    private static NetworkStatusCache instance;
    /**
     * Keys are the dashed BSSID form from NetworkUtils.toDashedBssid, or a saved status's
     * networkName. Once 128 entries are reached, the least recently used ones are evicted.
     */
    final LruCache<String, NetworkStatus> statusCache = new LruCache<>(128);
    /**
     * The set is replaced as a whole and never changed in place, so a reader holding the old
     * reference is unaffected by an update.
     */
    Set<String> popularCaptiveHosts = Collections.emptySet();
    final List<CountDownLatch> loadWaiters = new ArrayList<>();
    boolean loading, loaded;

    private NetworkStatusCache(Context context) {
        // Creating the instance starts the loader, so the first getInstance call from any method
        // triggers loading with that caller's context.
        if (!loading && !loaded) {
            loading = true;
            new Thread(new CacheLoader(this, context)).start();
        }
    }

    public static void queueStatusFetch(Context context, List<NetworkItem> networks) {
        fetchStatuses(context, networks, true);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static void fetchStatuses(final Context context, List<NetworkItem> items, boolean async) {
        final NetworkStatusCache cache = getInstance(context);
        if (!cache.loaded) {
            return;
        }

        final HashMap<String, NetworkItem> toFetch = new HashMap<>(items.size());
        for (NetworkItem item : items) {
            if (item.getSecurityState() == SecurityState.OPEN) {
                final String key = NetworkUtils.toDashedBssid(item.bssid);
                if (cache.statusCache.get(key) == null) {
                    toFetch.put(key, item);
                }
            }
        }
        if (toFetch.isEmpty()) {
            return;
        }

        // Statuses returned by the server are cached and also persisted to the WimapNetwork store.
        // Each requested network the server did not return gets a status built from the item
        // itself, so it is not requested again while it stays in the cache.
        final Thread thread = new Thread(() -> {
            ApiWimapFindMacBatch req = new ApiWimapFindMacBatch(toFetch.keySet().toArray(
                    new String[toFetch.size()]));
            ApiResult found = RequestManager.getInstance().enqueue(req);
            if (found.success) {
                final NetworkStatusCache cache1 = getInstance(context);
                @SuppressWarnings("unchecked")
                List<WimapNetwork> networks = (List<WimapNetwork>) found.getData();
                List<String> finishes = new ArrayList<>(networks.size());
                for (WimapNetwork network : networks) {
                    final String key1 = network.bssid;
                    final NetworkStatus networkStatus = NetworkStatus.fromNetwork(network);
                    cache1.statusCache.put(key1, networkStatus);
                    finishes.add(key1);
                }
                // Removal matches only when the server's bssid string equals the dashed key that
                // was sent. Any entry that does not match stays in toFetch and is overwritten with
                // an item-derived status.
                for (String s : finishes) {
                    toFetch.remove(s);
                }
                for (NetworkItem item : toFetch.values()) {
                    final String key2 = NetworkUtils.toDashedBssid(item.bssid);
                    final boolean popular = cache1.popularCaptiveHosts.contains(
                            NetworkUtils.stripQuotes(item.ssid).toLowerCase(Locale.US));
                    if (popular) {
                        item.hash = "popular";
                    }
                    cache1.statusCache.put(key2, NetworkStatus.fromItem(item));
                }
                CacheManager.getInstance(context).getStore(WimapNetwork.class).insertAll(
                        networks);
            }
        });
        // With async == false the request runs on the caller's thread and blocks it, which
        // InitialSnapshotThread relies on. With async == true it runs on a new thread.
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
    }

    /**
     * Notifies the provided CountDownLatch when the instance is done loading
     */
    public static void notifyWhenLoaded(Context context, CountDownLatch waiter) {
        final NetworkStatusCache instance = getInstance(context);
        synchronized (instance.loadWaiters) {
            if (instance.loading)
                instance.loadWaiters.add(waiter);
            else
                waiter.countDown();
        }
    }

    /**
     * Writes the NetworkStatus of the item to local memory
     */
    public static void cacheStatus(Context context, NetworkItem item) {
        final NetworkStatus status = NetworkStatus.save(context, item);
        if (status != null) {
            getInstance(context).statusCache.put(status.networkName, status);
        }

        // A captive SSID is added to the popular set only once loading is done, because the loader
        // assigns its own set when it finishes and would drop an earlier addition.
        if (item.status == NetworkStatus2.CAPTIVE_UNMANAGED && item.ssid != null) {
            final String stripped = NetworkUtils.stripQuotes(item.ssid);
            final NetworkStatusCache cache = getInstance(context);
            if (cache.loaded) {
                final Set<String> hosts = new HashSet<>(cache.popularCaptiveHosts);
                hosts.add(stripped.toLowerCase(Locale.US));
                cache.popularCaptiveHosts = hosts;
            }
            // The stored url is compared with the stripped SSID exactly, without lowercasing. The
            // popular set, by contrast, matches case-insensitively.
            CaptiveHostMatcher hostMatcher = new CaptiveHostMatcher(stripped);
            // always check first
            CacheManager.getInstance(context).getStore(WimapCaptiveListToSend.class).setIndexFilter(
                    hostMatcher).removeLast();
            // The matcher's matched flag is set only while the filtered store call above runs, so
            // that call must come first. A new upload entry is inserted only when no queued entry
            // had the same host.
            if (!hostMatcher.matched) {
                CacheManager.getInstance(context).getStore(WimapCaptiveListToSend.class).insert(
                        WimapCaptiveListToSend.create(stripped));
            }
        }
    }

    /**
     * Returns the saved networkStatus if possible
     */
    public static NetworkStatus lookupStatus(Context context, NetworkItem item) {
        NetworkStatus status = null;
        // Inaccessible networks always return null. For accessible ones, a cached status is
        // refreshed against the item. Otherwise, a popular captive SSID yields a fresh status with
        // hash "popular". That status is built for this call and is not stored in the cache.
        if (SecurityState.isAccessible(item)) {
            final NetworkStatusCache instance = getInstance(context);
            final String key = NetworkUtils.toDashedBssid(item.bssid);
            status = instance.statusCache.get(key);
            if (status != null) {
                status.refresh(context, item);
            } else {
                if (instance.popularCaptiveHosts.contains(NetworkUtils.stripQuotes(item.ssid).toLowerCase(
                        Locale.US))) {
                    // This sets the caller's item hash as a side effect, before the status is
                    // derived from the item.
                    item.hash = "popular";
                    status = NetworkStatus.fromItem(item);
                    status.refresh(context, item);
                }
            }
        }
        return status;
    }

    private static NetworkStatusCache getInstance(Context context) {
        // Lazy creation under a static lock ensures only one instance, and so only one loader
        // thread, is ever created.
        synchronized (lock) {
            if (instance == null)
                instance = new NetworkStatusCache(context);
            return instance;
        }
    }

    /**
     * The request is sent on the calling thread. CacheLoader calls this at the end of its
     * background run. Example: with the stored time at its default of 0, the first run always
     * fetches. A sync at time T skips further fetches until the clock passes T plus three days.
     */
    final void refreshCaptiveList(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastSync = preferences.getLong("pref_cali_laup", 0);
        long now = System.currentTimeMillis();
        if (now > lastSync + captiveListMaxAge) {
            ApiCaptiveListGet captiveListGet = new ApiCaptiveListGet();
            final ApiResult result = RequestManager.getInstance().enqueue(captiveListGet);
            if (result.success) {
                // The sync time is saved only after a successful response, so a failed request is
                // retried on the next call.
                preferences.edit()
                        .putLong("pref_cali_laup", now)
                        .apply();
                @SuppressWarnings("unchecked")
                final List<WimapCaptiveList> data = (List<WimapCaptiveList>) result.getData();
                // The stored list is cleared before the new data is inserted, so the store holds
                // exactly the latest server list.
                CacheManager.getInstance(context).getStore(WimapCaptiveList.class).delete();
                CacheManager.getInstance(context).getStore(WimapCaptiveList.class).insertAll(data);

                final Set<String> urls = new HashSet<>(data.size());
                for (WimapCaptiveList host : data) {
                    urls.add(host.value.toLowerCase(Locale.US));
                }
                popularCaptiveHosts = urls;
            }
        }
    }

    @SuppressWarnings("ALL")
    private static final class CaptiveHostMatcher implements IndexedFilter {
        final String host;
        boolean matched;

        private CaptiveHostMatcher(String host) {
            this.host = host;
        }

        /**
         * Once a queued url equals the host, matched stays true and every later call returns true
         * as well.
         */
        @Override
        public final boolean accept(int i, Cacheable item) {
            if (((WimapCaptiveListToSend) item).url.equals(host))
                matched = true;
            return matched;
        }
    }
}
