/*
 * Gives 120 points to networks whose security state is CLOSED_SAVED or CLOSED_SHARED and 0 to all
 * others, including open networks and closed ones without a password.
 */
package me.dorrera.androidApp.scoring;

import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;

/**
 * Scores saved and shared closed networks.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class SavedNetworkScorer implements Scorer {

    @Override
    public int score(NetworkItem network) {
        return (network.getSecurityState() == SecurityState.CLOSED_SAVED
                || network.getSecurityState() == SecurityState.CLOSED_SHARED) ? 120 : 0;
    }

}
