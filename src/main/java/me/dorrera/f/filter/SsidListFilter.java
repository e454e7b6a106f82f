package me.dorrera.f.filter;

import java.util.Arrays;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.security.SecurityType;

/**
 * Filters open networks whose SSID is in the configured SSID list.
 */
public final class SsidListFilter implements NetworkFilter {
    /**
     * Network is filtered, if SSID matches the configured list.
     */
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        boolean ssidFound = false;

        if (network != null && network.security.type == SecurityType.OPEN) {
            if (network.ssid != null) {

                if (SdkSettings.ssidList != null && SdkSettings.ssidList.length > 0) {
                    // This needs ssidList sorted and uppercased. It matches the whole SSID,
                    // ignoring case through toUpperCase.
                    ssidFound = Arrays.binarySearch(SdkSettings.ssidList, network.ssid.toUpperCase()) >= 0;

                    // Recording the BSSID lets SessionListFilter exclude it later in the session.
                    if (ssidFound) SessionListFilter.addSsid(network.bssid);
                }
            }
        }
        return ssidFound;
    }
}
