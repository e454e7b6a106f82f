package me.dorrera.f.filter;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;

/**
 * Filters networks whose SSID is in the SSID filter list.
 */
public final class ListedSsidFilter implements NetworkFilter {
    @Override
    public boolean shouldExclude(NetworkItem network) {
        // The comparison is exact and case-sensitive. The network, its SSID and the filter list
        // must be non-null.
        for (String ssid : SdkSettings.getSsidFilter()) {
            if (network.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }
}
