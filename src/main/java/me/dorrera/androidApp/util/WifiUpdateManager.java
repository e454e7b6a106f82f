/*
 * A process-wide singleton that turns ConnectionManager scan and connection callbacks into
 * NetworkItem lists for registered UpdateListeners. Each scan, connection change or manual request
 * starts an UpdateThread. The thread takes a sequence number when it is created and builds the
 * list off the main thread. It stores the list only if no newer update has already been stored,
 * then posts a ListenerDispatcher to the main looper. Registration with ConnectionManager happens
 * when the first listener is added. Later listeners get the current state through
 * ManualUpdateNotifier.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.util.AppContexts;

public final class WifiUpdateManager implements ConnectionCallback, ScanListener {
    private static final Object lock = new Object();
    private static WifiUpdateManager instance;
    final Set<UpdateListener> listeners;
    private final Context context;
    private final Handler handler;
    volatile List<NetworkItem> networks;
    private ConnectionEvent connection;
    private long updateCount;
    private long appliedUpdate;

    private WifiUpdateManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // activity or other context the first caller passed in.
        this.context = AppContexts.getApplication(context);
        this.handler = new Handler(this.context.getMainLooper());
        this.listeners = new LinkedHashSet<>();
    }

    public static WifiUpdateManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new WifiUpdateManager(context);
        }
        return instance;
    }

    public final WifiUpdateManager addListener(UpdateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // The first listener registers this manager for connection and scan callbacks. Each
            // later listener instead gets the current connection and list posted to it on the main
            // thread.
            if (listeners.size() > 1)
                handler.post(new ManualUpdateNotifier(this, listener));
            else
                ConnectionManager.getInstance(context)
                        .addCallback(WifiUpdateManager.this)
                        .addScanListener(WifiUpdateManager.this);
            return this;
        }
    }

    public final ConnectionEvent getConnection() {
        // The connection is read from ConnectionManager once and then cached. onConnectionResult
        // replaces it on every connection change.
        if (connection == null)
            connection = ConnectionManager.getInstance(context).getCurrentConnection();
        return connection;
    }

    @Override
    public void onScanResults(ConnectionManager manager, List<AccessPoint> scans) {
        new UpdateThread(UpdateType.UPDATE_SCAN, getConnection(), scans).start();
    }

    @Override
    public void onConnectionResult(ConnectionManager connectionManager,
                                   ConnectionEvent connectionEvent) {
        this.connection = connectionEvent;
        new UpdateThread(UpdateType.UPDATE_CONNECTION, connectionEvent,
                connectionManager.getScanResults()).start();
    }

    public final List<NetworkItem> getNetworks() {
        // With no listeners there are no callbacks to keep the list current, so a manual rebuild
        // is started. The call still returns the previous list, or null, without waiting for the
        // rebuild.
        if (listeners.isEmpty()) {
            new UpdateThread(UpdateType.UPDATE_MANUAL, getConnection(),
                    ConnectionManager.getInstance(context).getScanResults()).start();
        }
        return networks;
    }

    public final void removeListener(UpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                ConnectionManager.getInstance(context).removeConnectionListener(
                        WifiUpdateManager.this);
            }
        }
    }

    /**
     * This rebuilds from ConnectionManager's current scan results and notifies every listener once
     * the list is ready.
     */
    public final void requestUpdate() {
        new UpdateThread(UpdateType.UPDATE_MANUAL, getConnection(),
                ConnectionManager.getInstance(context).getScanResults()).start();
    }

    public enum UpdateType {
        UPDATE_CONNECTION, UPDATE_SCAN, UPDATE_MANUAL
    }

    public interface UpdateListener {
        void onUpdate(UpdateType type, ConnectionEvent connection, List<NetworkItem> networks);
    }

    private final class UpdateThread extends Thread {
        private final ConnectionEvent connection;
        private final List<AccessPoint> scans;
        private final UpdateType type;
        private final long sequence;

        @SuppressWarnings("SameParameterValue")
        public UpdateThread(UpdateType type, ConnectionEvent connection, List<AccessPoint> scans) {
            synchronized (WifiUpdateManager.this) {
                // Sequence numbers are assigned in creation order under the manager's lock, so a
                // later request always gets a higher number than an earlier one.
                this.sequence = ++updateCount;
            }
            this.type = type;
            this.connection = connection;
            this.scans = scans;
        }

        @Override
        public final void run() {
            final long start = System.nanoTime();
            // Scans pass false as the last argument, and connection and manual updates pass true.
            final List<NetworkItem> items = NetworkItem.buildList(context, scans,
                    type != UpdateType.UPDATE_SCAN);
            synchronized (WifiUpdateManager.this) {
                // A list built for an older update never replaces a newer one.
                if (sequence > appliedUpdate) {
                    appliedUpdate = sequence;
                    networks = items == null ? null : Collections.unmodifiableList(items);
                }
            }

            // Listeners are notified whether or not this list was stored, and they receive the
            // list as built rather than the unmodifiable copy.
            handler.post(new ListenerDispatcher(WifiUpdateManager.this, type, connection, items));
        }
    }
}
