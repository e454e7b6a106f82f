package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * A rule over scanned networks: a network it matches is left out of auto connect.
 *
 * @see FilterChain
 */
public interface Filter {

    /**
     * True when the rule matches the network, which is then not a candidate for connecting.
     */
    boolean accepts(NetworkItem network);
}
