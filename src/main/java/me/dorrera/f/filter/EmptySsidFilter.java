package me.dorrera.f.filter;

import android.text.TextUtils;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.f.model.NetworkItem;

/**
 * Filters networks with empty SSIDs.
 */
public final class EmptySsidFilter implements NetworkFilter {
    /**
     * Networks with empty SSIDs are filtered.
     */
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        // A null SSID is not treated as empty, so it is not excluded here.
        return (network != null && network.ssid != null && TextUtils.isEmpty(network.ssid));
    }
}
