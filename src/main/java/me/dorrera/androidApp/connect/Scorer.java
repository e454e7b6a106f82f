package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Rates a candidate network for auto connect.
 *
 * @see ScorerRegistry
 */
public interface Scorer {

    /**
     * A bonus, or a malus when negative, in percent of the network's signal level.
     */
    int score(NetworkItem network);
}
