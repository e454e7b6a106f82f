/*
 * Excludes networks whose RSSI is below the configured minimum, but always lets through the one
 * whose BSSID matches the current connection snapshot, so a weak current link is not dropped here.
 */
package me.dorrera.f.filter;

import android.content.Context;

import me.dorrera.logging.Logger;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.model.ConnectionStatus;

/**
 * Filters networks whose signal is below the minimum allowed RSSI, except the currently connected one.
 */
public final class RssiFilter implements NetworkFilter {
    private Context context;

    public RssiFilter(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @Override
    public final boolean shouldExclude(NetworkItem item) {
        boolean excluded = false;

        // A fresh snapshot is fetched on every call, so each network is compared against the
        // current link.
        ConnectionStatus currentConnection = me.dorrera.wifi.ConnectionStatus.getInstance(context).getConnectionSnapshot();

        if (item.bssid != null && currentConnection.bssid != null && item.bssid.equals(currentConnection.bssid)) {
            // NOP
        } else if (item != null && item.rssi < SdkSettings.getNetworkMinimumAllowedRssi()) {
            excluded = true;
        }

        // Logs the RSSI that caused the exclusion.
        if (excluded) Logger.info("RssiFilter", "Network: " + item.ssid + " - " + item.bssid + " filtered by Rssi Filter: " + item.rssi);

        return excluded;
    }
}
