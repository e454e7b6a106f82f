package me.dorrera.f.filter;

import java.util.Arrays;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.security.SecurityType;

/**
 * Filters open networks by the prefix of their SSID.
 */
public final class SsidPrefixFilter implements NetworkFilter {
    /**
     * Network is filtered if the first 9 chars of its SSID are in the configured prefix list.
     */
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        if (network != null && network.security.type == SecurityType.OPEN) {
            if (network.ssid != null && network.ssid.length() >= 9) {

                if (SdkSettings.ssidPrefixes != null && SdkSettings.ssidPrefixes.length > 0) {
                    // binarySearch needs ssidPrefixes sorted and uppercased. For example,
                    // "abcdefghijk" is looked up as "ABCDEFGHI".
                    boolean ssidFound = Arrays.binarySearch(SdkSettings.ssidPrefixes, network.ssid.toUpperCase().substring(0, 9)) >= 0;

                    // Recording the BSSID lets SessionListFilter exclude it later in the session.
                    if (ssidFound) SessionListFilter.addSsid(network.bssid);
                    return ssidFound;
                }
            }
        }
        return false;
    }
}
