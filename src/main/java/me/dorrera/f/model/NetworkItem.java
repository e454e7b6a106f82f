package me.dorrera.f.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dorrera.crypt.sha512;
import me.dorrera.database.NetworkDataLoader;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.WifiNetwork;
import me.dorrera.wifi.security.SecurityType;

/**
 * A scanned or connected network as the auto-connect agent sees it: the network fields plus the
 * shared credentials found for its BSSID, its test result and whether it is the current
 * connection.
 */
public final class NetworkItem extends WifiNetwork {
    /** Test results by BSSID, kept by saveResult for the items built later. */
    private static final HashMap<String, NetworkStatus2> results = new HashMap<>();

    /** Identity and encrypted password of a shared network, from the downloaded network list. */
    public String identity;
    public String secretKey;
    public boolean shared;
    /** Connected to this SSID with the same security type. */
    public boolean connected;
    /** Base score, the signal level, rewritten by ConnectionScorer. */
    public int score;
    /** Result of the last connection test, NOT_TESTED until one has run. */
    public NetworkStatus2 testStatus = NetworkStatus2.NOT_TESTED;
    /** The status derived from testStatus and the type, updated by saveResult. */
    public NetworkStatus2 status;

    private NetworkItem(WifiNetwork network) {
        super(network.ssid, network.bssid, network.rssi, network.level, network.security, network.networkId);
        this.score = network.level;
    }

    /**
     * Returns null for a null network or one without an SSID, as a disconnected snapshot is.
     */
    public static NetworkItem createNetwork(Context context, WifiNetwork network) {
        if (network == null || TextUtils.isEmpty(network.ssid)) {
            return null;
        }

        NetworkItem item = new NetworkItem(network);
        if (item.security.type != SecurityType.OPEN) {
            NetworkDataLoader.fillNetworkData(context, item);
        }
        synchronized (results) {
            NetworkStatus2 result = results.get(item.bssid);
            if (result != null) {
                item.testStatus = result;
            }
        }
        item.updateConnectedFlag(context);
        item.status = NetworkStatus2.statusOf(item);
        return item;
    }

    /**
     * One item per scanned network, skipping those without an SSID. A null list gives null.
     */
    public static List<NetworkItem> buildNetworkList(Context context, List<WifiNetwork> networks) {
        if (networks == null) {
            return null;
        }

        List<NetworkItem> items = new ArrayList<>(networks.size());
        for (WifiNetwork network : networks) {
            NetworkItem item = createNetwork(context, network);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static boolean isOpen(NetworkItem network) {
        return network.security.type == SecurityType.OPEN;
    }

    /**
     * The text the password key of a shared network is derived from: the Base64 of SSID and
     * identity, ending in a line break.
     */
    public static String encodeCredentials(String ssid, String identity) {
        return Base64.encodeToString((ssid + identity).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * 64 bytes of key material: the SHA-512 of the text.
     */
    public static byte[] deriveKeyMaterial(String text) {
        return sha512.hash(text);
    }

    /**
     * Open networks are OPEN. WEP and PSK networks are CLOSED_SHARED with a shared password,
     * CLOSED_SAVED with a saved configuration, and CLOSED_NO_PASSWORD otherwise. Anything else is
     * CLOSED_NOT_HANDLED.
     */
    public final NetworkType getType() {
        if (!TextUtils.isEmpty(ssid)) {
            switch (security.type) {
                case OPEN:
                    return NetworkType.OPEN;
                case PSK:
                case WEP:
                    if (shared) {
                        return NetworkType.CLOSED_SHARED;
                    }
                    if (networkId >= 0) {
                        return NetworkType.CLOSED_SAVED;
                    }
                    return NetworkType.CLOSED_NO_PASSWORD;
            }
        }
        return NetworkType.CLOSED_NOT_HANDLED;
    }

    /**
     * Connected means the current connection is online on this SSID with the same security type.
     */
    public final void updateConnectedFlag(Context context) {
        me.dorrera.wifi.model.ConnectionStatus current = ConnectionStatus.getInstance(context).getConnectionSnapshot();
        this.connected = current.wifiDirectConnected
                && this.ssid != null
                && this.ssid.equals(current.ssid)
                && this.security.type == current.security.type;
    }

    /**
     * Derives status from the test result and keeps the result for this BSSID.
     */
    public final void saveResult(Context context) {
        this.status = NetworkStatus2.statusOf(this);
        if (this.bssid != null) {
            synchronized (results) {
                results.put(this.bssid, this.testStatus);
            }
        }
    }
}
