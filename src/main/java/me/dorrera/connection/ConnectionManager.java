package me.dorrera.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.connection.model.Security;
import me.dorrera.connection.util.NetworkKey;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.connection2.ConnectionListener;
import me.dorrera.connection2.NetworkListListener;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.WifiNetwork;

/**
 * The app's view of the Wi-Fi connection, one per process, over the SDK's {@link ConnectionStatus}.
 * Connection changes reach {@link ConnectionCallback}s as {@link ConnectionEvent}s and scans reach
 * {@link ScanListener}s as {@link AccessPoint}s, always on the main thread.
 *
 */
public final class ConnectionManager {
    private static final Object LOCK = new Object();
    private static ConnectionManager instance;

    /**
     * Anything that can be registered with the manager.
     */
    public interface Listener {
    }

    /**
     * A listener for connection changes or scans; {@link ConnectionCallback} and
     * {@link ScanListener} extend it.
     */
    public interface ConnectionChangeListener extends Listener {
    }

    /** The system's WifiManager, the same one ConnectionStatus uses */
    public final WifiManager wifiManager;
    /**
     * Wall clock time in milliseconds of the scan last handed to the scan listeners.
     * Long.MIN_VALUE marks it as older than any scan.
     */
    public volatile long lastScanTime;
    /**
     * Nothing is handed to listeners while System.nanoTime() is below this. {@link #stop()} sets it
     * to Long.MAX_VALUE; {@link #reset()}, or a caller setting Long.MIN_VALUE, lets changes through
     * again.
     */
    public volatile long ignoreUntil;

    private final ConnectionStatus status;
    private final ConnectivityManager connectivityManager;
    private final Handler handler;
    private final Set<ConnectionCallback> callbacks;
    private final Set<ScanListener> scanListeners;

    private ConnectionManager(Context context) {
        status = ConnectionStatus.getInstance(context);
        wifiManager = status.getWifiManager();
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        callbacks = new LinkedHashSet<>();
        scanListeners = new LinkedHashSet<>();
        lastScanTime = Long.MIN_VALUE;
        ignoreUntil = Long.MIN_VALUE;

        // ConnectionStatus calls both on the main thread: once right away, then on every change
        // the system broadcasts.
        status.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectionChanged(ConnectionStatus connectionStatus,
                                            me.dorrera.wifi.model.ConnectionStatus wifiStatus) {
                handConnectionTo(copyOf(callbacks));
            }
        });
        status.addScanListener(new NetworkListListener() {
            @Override
            public void onNetworksScanned(List<WifiNetwork> results) {
                handScanTo(copyOf(scanListeners), toAccessPoints(results));
            }
        });
    }

    /** The single instance, created on first use. */
    public static ConnectionManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ConnectionManager(context);
            }
            return instance;
        }
    }

    // ------------------------------------------------------------------ listeners

    /**
     * Adds a callback; the current connection is posted to it right away.
     */
    public ConnectionManager addCallback(final ConnectionCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handConnectionTo(Collections.singletonList(callback));
            }
        });
        return this;
    }

    /**
     * Adds a scan listener; the current scan results are posted to it right away.
     */
    public ConnectionManager addScanListener(final ScanListener scanListener) {
        synchronized (scanListeners) {
            scanListeners.add(scanListener);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handScanTo(Collections.singletonList(scanListener), getScanResults());
            }
        });
        return this;
    }

    /**
     * Adds the listener as a callback, a scan listener or both, depending on what it implements.
     */
    public ConnectionManager addListener(ConnectionChangeListener listener) {
        if (listener instanceof ConnectionCallback) {
            addCallback((ConnectionCallback) listener);
        }
        if (listener instanceof ScanListener) {
            addScanListener((ScanListener) listener);
        }
        return this;
    }

    /** Same as {@link #addCallback(ConnectionCallback)}. */
    public void register(ConnectionCallback callback) {
        addCallback(callback);
    }

    /**
     * Removes the listener both as a callback and as a scan listener. It is safe to call from
     * within a listener.
     */
    public void removeListener(Listener listener) {
        synchronized (callbacks) {
            callbacks.remove(listener);
        }
        synchronized (scanListeners) {
            scanListeners.remove(listener);
        }
    }

    /** Same as {@link #removeListener(Listener)}. */
    public void removeConnectionListener(Listener listener) {
        removeListener(listener);
    }

    /** Same as {@link #removeListener(Listener)}. */
    public void removeCallback(Listener listener) {
        removeListener(listener);
    }

    /** Same as {@link #removeListener(Listener)}. */
    public void unregister(Listener listener) {
        removeListener(listener);
    }

    private static <T> List<T> copyOf(Set<T> listeners) {
        // Listeners may remove themselves while being called, so they are called from a copy.
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void handConnectionTo(List<ConnectionCallback> targets) {
        if (System.nanoTime() < ignoreUntil) {
            return;
        }
        final ConnectionEvent event = getCurrentEvent();
        for (ConnectionCallback callback : targets) {
            callback.onConnectionResult(this, event);
        }
    }

    private void handScanTo(List<ScanListener> targets, List<AccessPoint> accessPoints) {
        if (System.nanoTime() < ignoreUntil) {
            return;
        }
        lastScanTime = status.getScanTime();
        for (ScanListener scanListener : targets) {
            scanListener.onScanResults(this, accessPoints);
        }
    }

    // ------------------------------------------------------------------ control

    /**
     * Stops handing changes to listeners until {@link #reset()}.
     */
    public void stop() {
        ignoreUntil = Long.MAX_VALUE;
    }

    /**
     * Hands changes on again and re-reads the connection, the saved networks and the scan results,
     * which reach the listeners as a fresh event and scan.
     */
    public void reset() {
        ignoreUntil = Long.MIN_VALUE;
        status.configExpiryNanos = Long.MIN_VALUE;
        status.updateConnectionStatus();
        status.updateScanResults();
    }

    /**
     * Records a new signal strength and hands the changed connection to the callbacks.
     */
    public void onRssiChanged(int newRssi) {
        status.setRssi(newRssi);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handConnectionTo(copyOf(callbacks));
            }
        });
    }

    /**
     * Re-reads the connection from the system; the callbacks get the result.
     */
    public void refreshConnection() {
        status.updateConnectionStatus();
    }

    /** Same as {@link #refreshConnection()}. */
    public void refreshState() {
        refreshConnection();
    }

    // ------------------------------------------------------------------ connection state

    /**
     * A snapshot of the connection as it is now.
     */
    public ConnectionEvent getCurrentEvent() {
        // ConnectionStatus synchronizes on itself, so holding its lock keeps the snapshot and the
        // supplicant state from the same update.
        synchronized (status) {
            final me.dorrera.wifi.model.ConnectionStatus snapshot = status.getConnectionSnapshot();
            return new ConnectionEvent(snapshot.ssid, snapshot.bssid, snapshot.rssi, snapshot.level,
                    Security.fromSecurityInfo(snapshot.security), snapshot.networkId,
                    snapshot.wifiEnabled, snapshot.connected, snapshot.connecting,
                    status.getSupplicantState());
        }
    }

    /** Same as {@link #getCurrentEvent()}. */
    public ConnectionEvent getConnectionEvent() {
        return getCurrentEvent();
    }

    /** Same as {@link #getCurrentEvent()}. */
    public ConnectionEvent getCurrentConnection() {
        return getCurrentEvent();
    }

    /** The access point of the current connection, as in {@link #getCurrentEvent()}. */
    public AccessPoint getCurrentAccessPoint() {
        return getCurrentEvent();
    }

    /** Same as {@link #getCurrentAccessPoint()}. */
    public AccessPoint getCurrentNetwork() {
        return getCurrentAccessPoint();
    }

    /** Same as {@link #getCurrentAccessPoint()}. */
    public AccessPoint getConnectedNetwork() {
        return getCurrentAccessPoint();
    }

    /** Same as {@link #getCurrentAccessPoint()}. */
    public AccessPoint getConnectionInfo() {
        return getCurrentAccessPoint();
    }

    /** Connected over Wi-Fi with an address, or over another network. */
    public boolean isConnected() {
        return status.isConnected();
    }

    /** The active network is Wi-Fi and it is connected. */
    public boolean isWifiConnected() {
        final me.dorrera.wifi.model.ConnectionStatus snapshot = status.getConnectionSnapshot();
        return snapshot.wifi && snapshot.connected;
    }

    /** Same as {@link #isWifiConnected()}. */
    public boolean isConnectedToWifi() {
        return isWifiConnected();
    }

    /** A connectivity test needs the Wi-Fi connection, see {@link #isWifiConnected()}. */
    public boolean canPing() {
        return isWifiConnected();
    }

    /** The active network is Wi-Fi. */
    public boolean isOnWifi() {
        return status.getConnectionSnapshot().wifi;
    }

    /** A connection is being set up. */
    public boolean isConnecting() {
        return status.getConnectionSnapshot().connecting;
    }

    /** Connected over Wi-Fi with an address. */
    public boolean isOnline() {
        return status.isOnline();
    }

    public boolean isWifiEnabled() {
        return status.isWifiEnabled();
    }

    /** Scans can run: Wi-Fi is on, or the system scans while it is off. */
    public boolean isScanEnabled() {
        return status.isWifiEnabled() || wifiManager.isScanAlwaysAvailable();
    }

    /**
     * The system found a captive portal on the active network and it is not yet validated.
     * Always false before Android 6, which does not report this.
     */
    public boolean isCaptivePortal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        final NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }

    public SupplicantState getSupplicantState() {
        return status.getSupplicantState();
    }

    /**
     * The supplicant has completed and the link has its address; ConnectionStatus counts a
     * completed link without an address as still associating.
     */
    public boolean isHandshakeDone() {
        synchronized (status) {
            return status.getSupplicantState() == SupplicantState.COMPLETED && !status.isAssociating();
        }
    }

    public String getBssid() {
        return status.getBssid();
    }

    /** Same as {@link #getBssid()}. */
    public String getCurrentBssid() {
        return getBssid();
    }

    /** The SSID of the current connection without quotes, null while Wi-Fi is off. */
    public String getCurrentSsid() {
        return status.getConnectionSnapshot().ssid;
    }

    /** Same as {@link #getCurrentSsid()}. */
    public String getSsid() {
        return getCurrentSsid();
    }

    /** Same as {@link #getCurrentSsid()}. */
    public String getConnectedSsid() {
        return getCurrentSsid();
    }

    /** The saved network id of the current connection, -1 when there is none. */
    public int getConnectedNetworkId() {
        return status.getConnectionSnapshot().networkId;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    // ------------------------------------------------------------------ scans and saved networks

    /**
     * The access points of the latest scan, each with its saved network id or -1. Null while Wi-Fi
     * is off or before the first scan.
     */
    public List<AccessPoint> getScanResults() {
        return toAccessPoints(status.getScanResults());
    }

    /** Same as {@link #getScanResults()}. */
    public List<AccessPoint> getAccessPoints() {
        return getScanResults();
    }

    /** See {@link #lastScanTime}. */
    public long getLastScanTime() {
        return lastScanTime;
    }

    private static List<AccessPoint> toAccessPoints(List<WifiNetwork> networks) {
        if (networks == null) {
            return null;
        }
        final List<AccessPoint> accessPoints = new ArrayList<>(networks.size());
        for (WifiNetwork network : networks) {
            accessPoints.add(new AccessPoint(network.ssid, network.bssid, network.rssi, network.level,
                    Security.fromSecurityInfo(network.security), network.networkId));
        }
        return accessPoints;
    }

    /**
     * The saved networks as access points, without signal (Integer.MIN_VALUE). Null when the
     * system gives no list.
     */
    public List<AccessPoint> getConfiguredNetworks() {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        final List<AccessPoint> accessPoints = new ArrayList<>(configurations.size());
        for (WifiConfiguration configuration : configurations) {
            accessPoints.add(new AccessPoint(configuration.SSID, configuration.BSSID,
                    Integer.MIN_VALUE, Integer.MIN_VALUE,
                    Security.fromConfiguration(configuration), configuration.networkId));
        }
        return accessPoints;
    }

    /**
     * The saved configuration with this SSID and security type, or null.
     */
    public WifiConfiguration findConfiguration(String ssid, SecurityType securityType) {
        return status.findConfiguration(ssid,
                me.dorrera.wifi.security.SecurityType.valueOf(securityType.name()));
    }

    /**
     * Removes every saved network whose SSID and security type make one of the keys.
     */
    public void forgetNetworks(Set<NetworkKey> keys) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        for (WifiConfiguration configuration : configurations) {
            if (keys.contains(new NetworkKey(configuration.SSID, NetworkUtils.securityOf(configuration)))) {
                NetworkUtils.forgetNetwork(wifiManager, configuration.networkId);
            }
        }
        // The saved networks that ConnectionStatus holds are out of date now.
        status.configExpiryNanos = Long.MIN_VALUE;
    }
}
