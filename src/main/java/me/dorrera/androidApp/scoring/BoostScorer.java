package me.dorrera.androidApp.scoring;

import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Adds a fixed score to flagged networks.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class BoostScorer implements Scorer {

    @Override
    public int score(NetworkItem item) {
        // A fixed 200 for blocked networks, 0 otherwise; no other input counts.
        return item.blocked ? 200 : 0;
    }

}
