/*
 * Gives 75 points to a network only when its security state is OPEN and FreeNetworks counts it as
 * free; every other network scores 0.
 */
package me.dorrera.androidApp.scoring;

import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.connection.util.FreeNetworks;

/**
 * Score open networks favorably.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class OpenConnectionScorer implements Scorer {

    @Override
    public int score(NetworkItem network) {
        return (network.getSecurityState() == SecurityState.OPEN && FreeNetworks.isFreeNetwork(network)) ? 75 : 0;
    }

}
