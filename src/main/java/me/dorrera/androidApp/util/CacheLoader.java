/*
 * Loads the persisted network statuses and the popular captive-host list into the shared
 * NetworkStatusCache on a background thread. It then releases every latch waiting for that load,
 * and then refreshes the captive list from the server. The cache's constructor starts it as a
 * Runnable. It writes the cache's statusCache, popularCaptiveHosts, loaded and loading fields, and
 * it drains loadWaiters under that list's lock.
 */
package me.dorrera.androidApp.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.requests.data.WimapCaptiveList;
import me.dorrera.androidApp.requests.data.WimapNetwork;

final class CacheLoader implements Runnable {
	private final NetworkStatusCache cache;
	private final Context context;

	CacheLoader(NetworkStatusCache cache, Context context) {
		this.cache = cache;
		this.context = context;
	}

	@SuppressWarnings({"unchecked", "ConstantConditions"})
	@Override
	public final void run() {
		NetworkStatusCache cache = this.cache;
		Context context = this.context;

        // Each store is asked for up to Integer.MAX_VALUE entries, which in effect means all of
        // them. Saved NetworkStatus records go in first, keyed by network name. They are limited
        // only by the LruCache capacity of 128.
        for (NetworkStatus cached : (List<NetworkStatus>) CacheManager.getInstance(context).getStore(
                NetworkStatus.class).takeFirst(Integer.MAX_VALUE)) {
            cache.statusCache.put(cached.networkName, cached);
        }
        for (WimapNetwork cached : (List<WimapNetwork>) CacheManager.getInstance(context).getStore(
                WimapNetwork.class).takeFirst(Integer.MAX_VALUE)) {
            // Server records are converted only when no status exists under their BSSID, so a
            // saved NetworkStatus with the same key takes precedence over the converted
            // WimapNetwork.
            if (cache.statusCache.get(cached.bssid) == null) {
                final NetworkStatus status = NetworkStatus.fromNetwork(cached);
                cache.statusCache.put(cached.bssid, status);
            }
        }

		final List<WimapCaptiveList> captiveList = CacheManager.getInstance(context).getStore(
				WimapCaptiveList.class).takeFirst(Integer.MAX_VALUE);

        final Set<String> urls = new HashSet<>(captiveList.size());
        for (WimapCaptiveList host : captiveList) {
            // Hosts are lowercased with Locale.US so that lookups, which lowercase the stripped
            // SSID the same way, match regardless of case.
            urls.add(host.value.toLowerCase(Locale.US));
        }

        cache.popularCaptiveHosts = urls;
		// Both flags are set before the waiters are drained. A waiter that arrives later sees
		// loading == false and counts down at once, and one that arrived earlier is in the list
		// and is released here.
		cache.loaded = true;
		cache.loading = false;

        synchronized (cache.loadWaiters) {
            Iterator<CountDownLatch> iter = cache.loadWaiters.iterator();
            while (iter.hasNext()) {
                iter.next().countDown();
                iter.remove();
            }
        }

		// The server refresh runs last, on this same background thread, so the network request
		// never delays the waiters that were just released.
		cache.refreshCaptiveList(context);
	}
}
