/*
 * Turns Wi-Fi connection and scan events into network-list updates for registered listeners.
 * Adding the first listener subscribes this singleton to the Wi-Fi ConnectionStatus; each later
 * listener gets an immediate UPDATE_MANUAL with the cached list. Scan and connection events run
 * autoconnect and metrics steps, then start an UpdateThread. It builds the NetworkItem list off
 * the main thread, caches it and posts one callback per listener to the main looper in insertion
 * order.
 */
package me.dorrera.f.model;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.dorrera.logging.Logger;
import me.dorrera.settings.AutoConnectAgent;
import me.dorrera.settings.MetricsAgent;
import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;
import me.dorrera.connection2.ConnectionListener;
import me.dorrera.connection2.NetworkListListener;
import me.dorrera.wifi.model.ConnectionStatus;
import me.dorrera.wifi.model.WifiNetwork;

public final class NetworkUpdateAgent implements ConnectionListener, NetworkListListener {
    public static NetworkUpdateAgent instance;

    private static final Object lock = new Object();

    public final Context context;

    /**
     * Bound to the main looper, so all listener callbacks run on the main thread.
     */
    private final Handler handler;

    /**
     * Latest connection snapshot: replaced on each connection change and filled lazily by
     * getConnection.
     */
    private ConnectionStatus connection;

    /**
     * Unmodifiable view of the last built list; null before the first update or when building
     * returned null.
     */
    private List<NetworkItem> scanResults;

    /**
     * Insertion-ordered and duplicate-free; its monitor guards both adding and notifying.
     */
    final Set<UpdateListener> listeners;

    private NetworkUpdateAgent(final Context context) {
        this.context = SdkIdentity.getAppContext(context);
        this.handler = new Handler(this.context.getMainLooper());
        this.listeners = new LinkedHashSet<>();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static NetworkUpdateAgent getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new NetworkUpdateAgent(context);
            }
        }

        return instance;
    }

    public final ConnectionStatus getConnection() {
        if (connection == null) {
            connection = me.dorrera.wifi.ConnectionStatus.getInstance(context).getConnectionSnapshot();
        }

        return connection;
    }

    public final NetworkUpdateAgent addListener(final UpdateListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);

            // The size check follows the add, so size 1 means this is the first listener.
            if (this.listeners.size() > 1) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The cached list may still be null if no update has run yet.
                        listener.onUpdate(UpdateType.UPDATE_MANUAL, getConnection(), scanResults);
                    }
                });
            } else {
                // Subscribes this agent to connection and scan events, which start all later
                // updates.
                me.dorrera.wifi.ConnectionStatus.getInstance(context).addConnectionListener(this).addScanListener(this);
            }

            return this;
        }
    }

    @Override
    public final void onNetworksScanned(final List<WifiNetwork> scanResults) {
        Logger.debug("NetworksUpdateAgent", "onScanResult");

        // Removed networks are restored and autoconnect is checked before deciding whether to
        // rebuild the list.
        AutoConnectAgent.restoreRemovedNetwork(context);
        AutoConnectAgent.checkAutoconnect(context, connection, scanResults);

        // No update is delivered for this scan unless autoconnect is allowed for these results.
        if (AutoConnectAgent.canAutoconnect(context, scanResults)) {
            new UpdateThread(UpdateType.UPDATE_SCAN, getConnection(), scanResults).start();
        }
    }

    @Override
    public final void onConnectionChanged(final me.dorrera.wifi.ConnectionStatus manager, final ConnectionStatus connection) {
        Logger.debug("NetworksUpdateAgent", "onConnectionChange -------------------");
        // Stored first so getConnection and later scan updates see the new snapshot.
        this.connection = connection;
        if (SdkSettings.getStatsLevel(context) > 0) MetricsAgent.getInstance(context).startRestore();

        if (connection != null) {

            if (connection.wifiDirectConnected && connection.bssid != null && AutoConnectAgent.lastBssid != null && !connection.bssid.equals(AutoConnectAgent.lastBssid)) {
                AutoConnectAgent.lastBssid = null;
            }

            MetricsAgent.stopIfNeeded(context, connection);

            // Metrics and the connectivity check start only for a connected network with supported
            // security.
            if (connection.wifiDirectConnected && SdkSettings.supportsSecurity(connection.security.type)) {
                MetricsAgent.tryStartMetrics(context, connection);
                AutoConnectAgent.checkConnectivity(context, connection);
            }

            if (AutoConnectAgent.isAutoconnectEnabled(context)) {
                new UpdateThread(UpdateType.UPDATE_CONNECTION, connection, manager.getScanResults()).start();
            }
        }
    }

    public enum UpdateType {
        UPDATE_CONNECTION,
        UPDATE_SCAN,
        UPDATE_MANUAL
    }

    public final class UpdateThread extends Thread {
        private final UpdateType updateType;
        private final ConnectionStatus connection;
        private final List<WifiNetwork> scanResults;

        public UpdateThread(final UpdateType updateType, final ConnectionStatus connection, final List<WifiNetwork> scanResults) {
            this.updateType = updateType;
            this.connection = connection;
            this.scanResults = scanResults;
        }

        @Override
        public final void run() {
            // Built on this thread; listeners receive this list while the cache holds an
            // unmodifiable view of it.
            final List<NetworkItem> list = NetworkItem.buildNetworkList(context, scanResults);
            NetworkUpdateAgent.this.scanResults = list == null ? null : Collections.unmodifiableList(list);

            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Holding the set's monitor keeps addListener from changing it during
                    // iteration.
                    synchronized (listeners) {
                        for (final UpdateListener listener : listeners) {
                            String firstbase = "net_update -- ";
                            String name = listener.getClass().getSimpleName();
                            long time = System.nanoTime();
                            listener.onUpdate(updateType, connection, list);
                            String message = firstbase + name + ": work time " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - time) + "ms";
                            Logger.debug("NetworksUpdateAgent", message);
                        }
                    }
                }
            });
        }
    }

    public interface UpdateListener {

        public void onUpdate(UpdateType updateType, ConnectionStatus connection, List<NetworkItem> networks);
    }
}
