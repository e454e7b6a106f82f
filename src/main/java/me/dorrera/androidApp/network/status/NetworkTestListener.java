package me.dorrera.androidApp.network.status;

import me.dorrera.androidApp.connect.CaptivePortalCheck;

/**
 * Implementers get both plain change events and test progress events.
 */
public interface NetworkTestListener extends NetworkListener {
    /**
     * Event fired in the network testing process once a state of a network has changed.
     */
    void onNetworkTested(NetworkItem network, CaptivePortalCheck.ProgressState state);
}
