/*
 * Shows networks suggested near the device's last stored location, in a card made of sub-sections.
 * refresh3 runs on attach and on each scan result, drops calls that come too soon or where the
 * device has barely moved, and otherwise starts a SuggestionFetcher thread. The fetcher publishes
 * cached suggestions first, then gets venues from an offline city or a nearby request, geocodes
 * them in a GeocodeTask pool, stores them, and publishes them if the cache gave nothing. The
 * refreshing flag, lastLocation and lastRefreshTime are written both by refresh3's caller and by
 * the fetcher thread.
 */
package me.dorrera.androidApp;

import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.offline.OfflineNetworks;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.ApiWimapNearby;
import me.dorrera.androidApp.requests.data.Venue;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;

public final class SuggestedNetworksSection2 extends WifiSectionCard implements ScanListener {

    /**
     * Shortest gap between fetches, applied both in refresh3 against lastRefreshTime and in the
     * fetcher against the persisted time.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Within this window a refresh is skipped when the device has not moved far enough.
     */
    private static final long LOCATION_CACHE_VALID_MS = TimeUnit.MINUTES.toMillis(30);
    /**
     * A stored location at least this old yields an empty list.
     */
    private static final long LOCATION_MAX_AGE_MS = TimeUnit.DAYS.toMillis(1);


    private final File networkCacheDir;
    final int maxSuggestedNetworks;

    /**
     * Replaced as a whole on the handler thread by publishNetworks; it starts as an empty
     * immutable list.
     */
    List<SuggestedNetwork> networks;
    /**
     * Goes from 0 to 1 on the first publish and is not reset in this class.
     */
    int loadState;
    Geolocation currentLocation, lastLocation;

    /**
     * Basis for the movement threshold; it starts from the saved radius and is updated from nearby
     * results.
     */
    private double searchRadius;
    private long lastRefreshTime;
    /**
     * refreshing is set by refresh3 and cleared on the return paths of refresh3 and the fetcher,
     * either directly or through publishNetworks.
     */
    boolean refreshing, locationChanged;
    private boolean hasCachedNetworks;
    /**
     * Number of attached views; the scan listener is registered when this reaches 1 and removed
     * when it returns to 0.
     */
    private int observerCount;

    public SuggestedNetworksSection2(NetworkListAdapter owner, FirebaseRemoteConfig remoteConfig) {
        super(owner, 3, "eligible", R.color.dorrera_green, R.string.manager_section_eligible, 0);
        // Directory n under the app cache dir holds the index for cached suggestions.
        networkCacheDir = new File(owner.context.getCacheDir(), "n");
        networks = Collections.emptyList();
        lastRefreshTime = 0;
        // Radius saved by an earlier fetch, or 200 if none was saved.
        searchRadius = PreferenceManager.getDefaultSharedPreferences(owner.context).getFloat("aswe_sugg_lr", 200);
        // The remote config long is narrowed to an int.
        maxSuggestedNetworks = (int) remoteConfig.getLong("wifi_manager_suggested_max");
    }

    /**
     * Publishes the given networks on the main thread and marks the section as not refreshing.
     * @param networks The suggested networks to display.
     */
    private void publishNetworks(List<SuggestedNetwork> networks) {

        refreshing = false;
        if (lastLocation != null) { locationChanged = true; }
        // The list and loadState change only on the handler's thread, while refreshing was already
        // cleared at once on the calling thread.
        owner.handler.post(() -> {
            SuggestedNetworksSection2.this.networks = networks;
            if (loadState == 0) { loadState = 1; }
            adapter.refreshSections();
        });

    }


    /**
     * Makes a fast-refresh conditional check with the current device location and fetches and publishes network suggestions.
     */
    private void refresh3() {

        // Only one refresh runs at a time; later calls return at once instead of queuing.
        if (refreshing) { return; }
        refreshing = true;

        // check for interval throttle
        final long now = System.currentTimeMillis();
        // lastRefreshTime starts at 0, so the first call always passes; a call 90 s after a
        // refresh returns here.
        if (now <= lastRefreshTime + MIN_REFRESH_INTERVAL_MS) {
            refreshing = false; return;
        }

        // run location checks
        final StoredLocation storedLoc = LocationTracker.getStoredLocation();
        // Without a stored location the list is emptied and lastRefreshTime is reset to 0, so the
        // next call is not throttled.
        if (storedLoc == null || storedLoc.geolocation == null) {
            lastLocation = null; lastRefreshTime = 0;
            publishNetworks(Collections.emptyList());
            return;
        } else if (now >= storedLoc.time + LOCATION_MAX_AGE_MS) {
            // A location at least a day old also empties the list, but lastRefreshTime is kept.
            lastLocation = null; publishNetworks(Collections.emptyList());
            return;
        }
        final Geolocation currLoc = currentLocation = storedLoc.geolocation;

        // if the location is unchanged and still within the locations' refresh window
        if (now <= lastRefreshTime + LOCATION_CACHE_VALID_MS && lastLocation != null && !(GeoMath.distance(currLoc, lastLocation) > Math.max(searchRadius * 0.6666666666666666d, 200))) {
            // Example: searchRadius 600 gives a threshold of 400, so moving 300 within 30 minutes
            // of the last refresh skips the fetch; radius 150 gives 100, raised to the floor of
            // 200. A distance not greater than the threshold, NaN included, counts as unchanged.
            refreshing = false; return;
        }

        // update and continue
        lastRefreshTime = now;

        // lastRefreshTime is set before the thread starts, and the fetcher persists this value
        // through saveCacheMetadata.
        new SuggestionFetcher(now, currLoc).start();

    }

    @Override
    public final void onAttached() {
        refresh3();
    }

    public final void selectNetwork(SuggestedNetwork network) {
        notifyOwner(12, network);
    }

    @Override
    public final void onScanResults(ConnectionManager cx, List<AccessPoint> results) {
        // Every scan result triggers a refresh attempt, and refresh3's checks decide whether it
        // fetches.
        refresh3();
    }

    @Override
    protected final boolean accepts(NetworkItem item) {
        // The current network is always accepted; any other must be accessible, not
        // CAPTIVE_UNMANAGED, and either not blocked or with networkId >= 0.
        return item.current || (SecurityState.isAccessible(item) && item.status != NetworkStatus2.CAPTIVE_UNMANAGED && (!item.blocked || item.networkId >= 0));
    }

    @Override
    public final void onViewAttached(NetworkListAdapter.SectionHolder holder) {
        // The scan listener is added only when the first view attaches.
        if (++observerCount == 1) { ConnectionManager.getInstance(owner.context).addScanListener(this); }
    }

    @Override
    public final void onViewDetached(NetworkListAdapter.SectionHolder holder) {
        // Removed only when the last attached view detaches.
        if (--observerCount == 0) { ConnectionManager.getInstance(owner.context).removeListener(this); }
    }

    @Override
    protected final SectionAdapter.Section [] createSections() {
        return new SectionAdapter.Section[] {
                new LoadingSection(this),
                new NoEligibleSection(this),
                new SavedNetworksSection(this, 2),
                new SuggestedNetworksSection(this),
                new SpacingSection(this, 4),
                new HelpButtonSection(this)
        };
    }

    @Override
    public final int getSpanCount() { return Integer.MAX_VALUE; }

    @Override
    public final void toggleExpanded() {
        // Code 10 is sent only when both the suggestion list and the adapter's items are empty,
        // and code 11 otherwise.
        if (networks.isEmpty() && adapter.getItems().isEmpty()) { notifyOwner(10, sectionName); }
        else { notifyOwner(11, sectionName); }
    }




    // ---------
    // FETCHER CLASS
    // ---------

    final class SuggestionFetcher extends Thread {

        /**
         * Time the fetch was triggered; it is compared with the persisted last-update time.
         */
        private final long startTime;
        private final Geolocation location;

        private SuggestionFetcher(long startTime, Geolocation location) {
            this.startTime = startTime; this.location = location;
        }

        // owning section, read by the distance comparator
        SuggestedNetworksSection2 section() {
            return SuggestedNetworksSection2.this;
        }

        @Override
        public final void run() {

            // lastLocation is set here, on the fetcher thread, and DistanceComparator and
            // publishNetworks read it.
            lastLocation = location;
            if (!networkCacheDir.mkdirs()) { networkCacheDir.isDirectory(); }

            // try to load networks from disk
            final Geobounds cacheSearchBox = GeoMath.boundingBox(location, 5000);
            // Cached suggestions within a 5000 bounding box around the location are published
            // before any request, so the card fills without waiting for the network.
            final List<SuggestedNetwork> cachedNetworks = CacheManager.getInstance(owner.context).getGeospatialStore(SuggestedNetwork.class).setIndexDirectory(networkCacheDir, "suggested").queryBounds(cacheSearchBox);
            hasCachedNetworks = !cachedNetworks.isEmpty();
            if (hasCachedNetworks) { sortAndPublish(cachedNetworks); }

            // the suggested list was refreshed too recently
            if (startTime <= PreferenceManager.getDefaultSharedPreferences(owner.context).getLong("aswe_sugg_lu", 0) + MIN_REFRESH_INTERVAL_MS) {
                // The persisted time is shared across fetches and section instances: if it was set
                // 60 s before startTime, the fetch stops here and any cached list stays on screen.
                refreshing = false; return;
            }

            // check if we have a city cached for the location, its offline networks are used instead of the nearby request
            WimapStoredCity city = null;
            // All stored cities are read, and the first one that is not deleted and whose bounds
            // contain the location is used.
            for (WimapStoredCity c : (List<WimapStoredCity>) CacheManager.getInstance(owner.context).getStore(WimapStoredCity.class).takeFirst(Integer.MAX_VALUE)) {
                if (!c.deleted && c.bounds.containsPoint(location)) { city = c; break; }
            }

            final List<Venue> networkDataList;

            if (city == null) {
                ApiWimapNearby request = new ApiWimapNearby(location);
                ApiResult result = RequestManager.getInstance().enqueue(request);
                if (!result.success) {
                    // A failed request stores a time 24 s before lastRefreshTime (120000 / 5 ms),
                    // so the persisted check in the next fetch reopens after 96 s instead of 120
                    // s.
                    saveCacheMetadata(lastRefreshTime - MIN_REFRESH_INTERVAL_MS / 5, searchRadius);
                    refreshing = false; return;
                } else {
                    networkDataList = (List<Venue>) result.getData();
                    // The distance to the last venue in the returned list becomes the new
                    // searchRadius, which sets refresh3's movement threshold and is saved below.
                    if (!networkDataList.isEmpty() && lastLocation != null) { searchRadius = GeoMath.distance(lastLocation, networkDataList.get(networkDataList.size() - 1).location); }
                }
            } else {
                final Geobounds gettingSearchBox = GeoMath.boundingBox(location, 5000);
                // Offline networks for the city, taken from the same 5000 box.
                final List<WimapNetwork> networks = OfflineNetworks.getInstance(owner.context).findNetworks(city.cityId, gettingSearchBox, ApiWimapFindFilter.FilterKind.FSQ);
                final List<Venue> venues = new ArrayList<>(networks.size());
                // Each offline network is turned into a Venue, so both sources go through the same
                // geocoding path.
                for (WimapNetwork network : networks) {
                    Venue v = new Venue();
                    v.name = network.bssid;
                    v.address = network.ssid;
                    v.checkins = network.users;
                    v.location = network.location;
                    if (network.hasFoursquareBind()) { v.category = network.foursquareBind.id; }
                    venues.add(v);
                }
                networkDataList = venues;
            }
            // Success on either path stores lastRefreshTime and the current radius.
            saveCacheMetadata(lastRefreshTime, searchRadius);
            resolveAddresses(networkDataList);

        }


        private void saveCacheMetadata(long updateTime, double searchRadius) {
            PreferenceManager.getDefaultSharedPreferences(owner.context).edit().putLong("aswe_sugg_lu", updateTime).
                    putFloat("aswe_sugg_lr", (float) searchRadius).apply();
        }


        private void resolveAddresses(List<Venue> rawDataList) {

            // An empty list stops without publishing, so any cached list stays on screen.
            if (rawDataList.isEmpty()) { refreshing = false; return; }
            // filled concurrently by the geocoding tasks
            List<SuggestedNetwork> transferList = Collections.synchronizedList(new ArrayList<SuggestedNetwork>(rawDataList.size()));

            // At most four geocoding requests run at once, and each task adds one entry to
            // transferList.
            final ExecutorService geoTaskService = Executors.newFixedThreadPool(4);
            for (Venue networkData : rawDataList) {
                geoTaskService.execute(new GeocodeTask(this, networkData, transferList));
            }
            geoTaskService.shutdown();
            try {
                // shutdown lets the queued tasks finish; if they take longer than a minute, the
                // running tasks are interrupted and nothing is stored or published.
                if (!geoTaskService.awaitTermination(1, TimeUnit.MINUTES)) {
                    Logger.e("address request pool timeout");
                    geoTaskService.shutdownNow();
                    refreshing = false; return;
                }
                // New results are always stored, but they reach the screen now only if no cached
                // list was published earlier; otherwise a later fetch that reads the store can
                // show them.
                CacheManager.getInstance(owner.context).getGeospatialStore(SuggestedNetwork.class).setIndexDirectory(networkCacheDir, "suggested").insertAll(transferList);
                if (!hasCachedNetworks) { sortAndPublish(transferList); }

            } catch (InterruptedException e) {
                Logger.e(e, "unexpected address request pool interruption");
                geoTaskService.shutdownNow();
                refreshing = false;
            }

        }

        private void sortAndPublish(List<SuggestedNetwork> networks) {

            // Sorted in place, nearest to lastLocation first, but only when a location is known.
            if (lastLocation != null) { Collections.sort(networks, new DistanceComparator(this)); }
            // filter duplicate labels
            Iterator<SuggestedNetwork> iter = networks.iterator();
            Set<Object> seen = new HashSet<>(networks.size());
            while (iter.hasNext()) {
                SuggestedNetwork s = iter.next();
                // Keeps the first entry for each label; after sorting that is the nearest one, so
                // two entries with the same label at 50 and 300 keep the one at 50.
                if (seen.contains(s.label)) { iter.remove(); } else { seen.add(s.label); }
            }

            publishNetworks(networks);

        }

    }

}
