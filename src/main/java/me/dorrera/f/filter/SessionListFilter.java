/*
 * Excludes networks whose BSSID the other SSID filters have recorded, through addSsid, in the
 * shared AutoConnectAgent list.
 */
package me.dorrera.f.filter;

import java.util.ArrayList;

import me.dorrera.settings.AutoConnectAgent;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.f.model.NetworkItem;

/**
 * Filters networks whose BSSID was recorded by the other SSID filters.
 */
public final class SessionListFilter implements NetworkFilter {

    /**
     * Creates the list on first use; it is an ArrayList, so duplicates accumulate.
     */
    static void addSsid(String bssid) {
        if (AutoConnectAgent.ssidList == null) {
            AutoConnectAgent.ssidList = new ArrayList<>();
        }
        AutoConnectAgent.ssidList.add(bssid);
    }

    @Override
    public final boolean shouldExclude(NetworkItem network) {
        return network != null && network.bssid != null && AutoConnectAgent.ssidList != null && AutoConnectAgent.ssidList.contains(network.bssid);
    }
}
