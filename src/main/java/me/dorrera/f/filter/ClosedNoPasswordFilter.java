package me.dorrera.f.filter;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.f.model.NetworkType;

/**
 * Filters closed networks for which no password is available.
 */
public final class ClosedNoPasswordFilter implements NetworkFilter {
    /**
     * Closed networks with no password are filtered.
     */
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        // Only CLOSED_NO_PASSWORD is excluded; CLOSED_NOT_HANDLED passes this filter. The network
        // must be non-null.
        return network.getType() == NetworkType.CLOSED_NO_PASSWORD;
    }
}
