package me.dorrera.androidApp.rules;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Rejects networks flagged as not to be connected automatically.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class FlaggedNetworkRule implements Filter {

    @Override
    public boolean accepts(NetworkItem network) {
        // True exactly when the network carries the noAutoconnect flag.
        return network.noAutoconnect;
    }

}
