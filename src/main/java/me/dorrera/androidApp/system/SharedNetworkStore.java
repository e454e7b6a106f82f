package me.dorrera.androidApp.system;

import android.content.Context;

import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.AppContexts;

/**
 * Looks up the stored shared-network records, one per bssid.
 */
public final class SharedNetworkStore {
    private static final Object LOCK = new Object();
    private static SharedNetworkStore instance;

    private final Context context;

    private SharedNetworkStore(Context context) {
        this.context = AppContexts.getApplication(context);
    }

    public static SharedNetworkStore getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SharedNetworkStore(context);
            }
            return instance;
        }
    }

    /**
     * The stored record for the bssid, in either bssid form, or null.
     */
    public SharedNetworkSimple getNetwork(String bssid) {
        String key = NetworkUtils.toColonBssid(bssid);
        List<SharedNetworkSimple> networks = CacheManager.getInstance(context).getStore(SharedNetworkSimple.class).takeFirst(Integer.MAX_VALUE);
        for (SharedNetworkSimple network : networks) {
            if (key.equals(NetworkUtils.toColonBssid(network.mac))) {
                return network;
            }
        }
        return null;
    }
}
