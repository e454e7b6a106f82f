package me.dorrera.androidApp.connect;

import android.content.Context;
import android.net.TrafficStats;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.MetricsData;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiWimapConnectionsAdd;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.util.AppContexts;

/**
 * Measures the time and the data spent on a network that passed its connection test, from the
 * test until the device leaves the access point, and sends one connection record per stay to the
 * server. Records wait in the {@link MetricsData} store until they are sent.
 */
public final class MetricsCollector implements ConnectionCallback {

    private static final Object LOCK = new Object();
    private static final Object SEND_LOCK = new Object();
    private static MetricsCollector instance;

    private final Context context;
    /** Access point of the stay being measured, null while none is. */
    private String bssid;
    private long startMillis;
    private long startBytes;

    private MetricsCollector(Context context) {
        this.context = AppContexts.getApplication(context);
    }

    /** Starts following the connection and sends the records still stored. */
    public static void start(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new MetricsCollector(context);
                ConnectionManager.getInstance(instance.context).addCallback(instance);
            }
        }
        instance.sendStored();
    }

    /**
     * Tells whether the current network passed its connection test. A valid one starts a stay,
     * an invalid one ends the stay being measured, if any. Does nothing before {@link #start}.
     */
    public static void setValidNetwork(Context context, boolean valid) {
        synchronized (LOCK) {
            if (instance == null) {
                return;
            }
            String current = ConnectionManager.getInstance(context).getBssid();
            if (instance.bssid != null && !instance.bssid.equals(current)) {
                instance.endStay();
            }
            if (!valid) {
                if (instance.bssid != null) {
                    instance.endStay();
                    instance.sendStored();
                }
            } else if (instance.bssid == null && current != null) {
                instance.bssid = current;
                instance.startMillis = System.currentTimeMillis();
                instance.startBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            }
        }
    }

    @Override
    public final void onConnectionResult(ConnectionManager connectionManager, ConnectionEvent connectionEvent) {
        synchronized (LOCK) {
            // The stay ends when the connection drops or moves to another access point.
            if (bssid != null && (!connectionEvent.connected || !bssid.equals(connectionEvent.bssid))) {
                endStay();
                sendStored();
            }
        }
    }

    private void endStay() {
        long now = System.currentTimeMillis();
        long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - startBytes;
        StoredLocation stored = LocationTracker.getStoredLocation();
        Geolocation location = stored != null ? stored.geolocation : null;
        DorreraUser user = DorreraUser.isLoggedIn(context) ? DorreraUser.getCached(context) : null;
        MetricsData record = MetricsData.create(user, startMillis, bssid, Math.max(bytes, 0L), now,
                now - startMillis, location, null, null,
                location != null ? location.latitude : 0, location != null ? location.longitude : 0);
        CacheManager.getInstance(context).getStore(MetricsData.class).insert(record);
        bssid = null;
    }

    /** Sends the stored records in a background thread, oldest first, until one fails. */
    private void sendStored() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SEND_LOCK) {
                    List<MetricsData> records = CacheManager.getInstance(context).getStore(MetricsData.class).takeFirst(20);
                    int sent = 0;
                    for (MetricsData record : records) {
                        ApiResult result = RequestManager.getInstance().enqueue(new ApiWimapConnectionsAdd(record, null));
                        if (!result.success) {
                            break;
                        }
                        sent++;
                    }
                    if (sent > 0) {
                        CacheManager.getInstance(context).getStore(MetricsData.class).setItemFilter(null).removeUpTo(sent);
                    }
                }
            }
        }).start();
    }
}
