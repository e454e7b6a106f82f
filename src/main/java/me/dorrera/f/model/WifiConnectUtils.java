package me.dorrera.f.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.database.MetricsDataDao;
import me.dorrera.database.NetworkDetails;
import me.dorrera.database.NoRemovedEntry;
import me.dorrera.database.NoRemovedNetworkDb;
import me.dorrera.logging.Logger;
import me.dorrera.settings.MetricsAgent;
import me.dorrera.settings.SdkSettings;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.security.ConnectionUtils;

/**
 * Clean-up of the networks and records the auto-connect agent leaves behind.
 */
public final class WifiConnectUtils {

    /**
     * Forgets every saved configuration with this unquoted SSID. Returns false when a removal
     * failed.
     */
    private static boolean forgetSsid(Context context, String ssid) {
        boolean removed = true;
        WifiManager wifiManager = ConnectionStatus.getInstance(context).getWifiManager();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && ssid.equals(ConnectionUtils.stripQuotes(config.SSID))) {
                    removed = ConnectionUtils.forgetNetwork(wifiManager, config.networkId) && removed;
                }
            }
        }
        return removed;
    }

    /**
     * The network the agent last tried to join, stored under the connect.ssid key, is confirmed
     * once it is the online connection. Otherwise its configuration is forgotten and the key
     * removed.
     */
    public static void removeNotConfirmedNetwork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        String ssid = prefs.getString("me.dorrera.sdk.connect.ssid", null);
        if (ssid == null) {
            return;
        }
        me.dorrera.wifi.model.ConnectionStatus current = ConnectionStatus.getInstance(context).getConnectionSnapshot();
        if (current.wifiDirectConnected && ssid.equals(current.ssid)) {
            return;
        }
        Logger.debug("WifiConnectUtils", "removeNotConfirmedNetwork: " + ssid);
        forgetSsid(context, ssid);
        prefs.edit().remove("me.dorrera.sdk.connect.ssid").apply();
    }

    /**
     * Retries the removals recorded as failed in NoRemovedNetworkDb; a record is dropped once its
     * SSID is no longer configured.
     */
    public static void removeAutoconnectedNetworks(Context context) {
        List<NoRemovedEntry> entries = NoRemovedNetworkDb.getAllNoRemoved(context);
        if (entries == null) {
            return;
        }
        for (NoRemovedEntry entry : entries) {
            if (entry.ssid != null && forgetSsid(context, entry.ssid)) {
                Logger.debug("WifiConnectUtils", "removeAutoconnectedNetworks: " + entry.ssid);
                NoRemovedNetworkDb.removeNoRemoved(context, entry.ssid);
            }
        }
    }

    /**
     * Deletes the stored sessions that never ended, except those of the network being collected.
     */
    public static void removeMetricsNeverClosed(Context context) {
        List<NetworkDetails> sessions = MetricsDataDao.loadAll(context);
        if (sessions == null) {
            return;
        }
        String collectingBssid = MetricsAgent.getCollectingBssid();
        for (NetworkDetails session : sessions) {
            // connected holds the ended flag and name the bssid of a session.
            if (!session.connected && (session.name == null || !session.name.equals(collectingBssid))) {
                MetricsDataDao.deleteByIdentifier(context, session.facebookId);
            }
        }
    }

    /**
     * Deletes the connected networks not updated within the max time to conserve data.
     */
    public static void removeExpiredNetworks(Context context) {
        List<ConnectedNetworkEntry> entries = ConnectedNetworkDao.loadAll(context);
        if (entries == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - SdkSettings.getMaxTimeConserveData(context);
        for (ConnectedNetworkEntry entry : entries) {
            if (entry.lastUpdateTime < oldest) {
                ConnectedNetworkDao.deleteByBssid(context, entry.bssid);
            }
        }
    }
}
