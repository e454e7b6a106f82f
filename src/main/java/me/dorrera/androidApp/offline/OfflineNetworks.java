/*
 * Keeps one shared instance that owns the offline directory and the listener that DownloadTask
 * reports to. Downloaded networks live in a geospatial store whose index key keyFor builds from
 * the network id: DownloadTask fills it, findNetworks queries it by bounds, and removeNetworks
 * deletes it. Download bundles an id, bounds and a result list with a reference back to this
 * instance.
 */
package me.dorrera.androidApp.offline;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapOfflineNetwork;

/**
 * Downloads and manages networks' locations for offline usage.
 */

public final class OfflineNetworks
{
    interface Listener
    {
        void onStarted();
        void onFinished(boolean success);
    }

    Listener listener;
    Thread worker;

    final Context context;
    final File directory;

    private static OfflineNetworks instance;
    private static final Object lock = new Object();

    /**
     * The directory is the same offline directory TileCache uses, so tiles and network indexes sit
     * side by side.
     */
    private OfflineNetworks(final Context context)
    {
        if (context == null)
            throw new NullPointerException();
        this.context = context;
        directory = OfflineCityManager.getInstance(context).offlineDir;
    }

    /**
     * Only the first call's context is kept; later arguments are ignored. The lock makes
     * concurrent first calls build a single instance.
     */
    public static OfflineNetworks getInstance(final Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
                instance = new OfflineNetworks(context);
        }
        return instance;
    }

    /**
     * Filters networks removing any network not matching the filter.
     */
    private static void filterByType(List<WimapOfflineNetwork> networks, ApiWimapFindFilter.FilterKind kind)
    {
        // Only FSQ filters, dropping entries without a foursquareId; any other kind leaves the
        // list as is. Removal is in place through the iterator, so the list must support remove.
        switch (kind)
        {
            case FSQ:
                for (Iterator<WimapOfflineNetwork> it = networks.iterator(); it.hasNext();)
                    if (it.next().foursquareId == null)
                        it.remove();
                break;
            default:
                break;
        }
    }

    /**
     * Example: id 42 gives down_42; downloading, querying and removing all go through this so they
     * reach the same index.
     */
    public static String keyFor(String networkId)
    {
        return "down_" + networkId;
    }


    /**
     * Fetches networks from cache filtered by network Id and bounds.
     * Removes duplicates as well, keeping the first occurrence.
     * @param networkId id the networks are stored under
     * @param bounds map bounds to filter by
     * @param kind type filter to apply
     * @return list of unique networks, no ordering applied
     */
    public final List<WimapNetwork> findNetworks(String networkId, Geobounds bounds, ApiWimapFindFilter.FilterKind kind)
    {
        List<WimapNetwork> retval = new ArrayList<>(0);
        Map<String, WimapNetwork> unique = new HashMap<>(256);

        final String key = keyFor(networkId);
        // A store that is not usable, such as one never downloaded, yields an empty list without
        // querying.
        if (CacheManager.getInstance(context).getGeospatialStore(WimapOfflineNetwork.class)
            .setIndexDirectory(directory, key).isUsable())
        {
            final List<WimapOfflineNetwork> list = CacheManager.getInstance(context).getGeospatialStore(WimapOfflineNetwork.class)
                    .setIndexDirectory(directory, key)
                    .queryBounds(bounds);
            filterByType(list, kind);
            for (int i = 0; i < list.size(); i++)
            {
                final WimapOfflineNetwork net = list.get(i);
                // Duplicates are detected by ssid. If positions 3 and 7 share an ssid, only
                // position 3 is kept, and "3" is passed as the second argument to fromOffline.
                if (unique.get(net.ssid) == null)
                    unique.put(net.ssid, WimapNetwork.fromOffline(net, String.valueOf(i)));
            }
            retval = new ArrayList<>(unique.values());
        }

        return retval;
    }

    /**
     * DownloadTask calls this before every fetch, so each download replaces the whole index for
     * that id.
     */
    public final void removeNetworks(String networkId)
    {
        CacheManager.getInstance(context).getGeospatialStore(WimapOfflineNetwork.class)
                .setIndexDirectory(directory, keyFor(networkId))
                .delete();
    }



    /**
     * An inner class, so each Download carries its owning instance; its package-private
     * constructor rejects a null id or bounds.
     */
    public final class Download
    {
        public final String networkId;
        public final Geobounds bounds;
        /**
         * DownloadTask appends the fetched networks here and then inserts the whole list into the
         * store.
         */
        List<WimapOfflineNetwork> networks;
        // owning instance, used by DownloadTask
        final OfflineNetworks offlineNetworks = OfflineNetworks.this;

        Download(String networkId, Geobounds bounds)
        {
            if (networkId == null)
                throw new NullPointerException();
            if (bounds == null)
                throw new NullPointerException();

            this.networkId = networkId;
            this.bounds = bounds;
            this.networks = new ArrayList<>();
        }

        /**
         * The running task finishes without calling the listener back.
         */
        void stop()
        {
            offlineNetworks.listener = null;
        }
    }
}
