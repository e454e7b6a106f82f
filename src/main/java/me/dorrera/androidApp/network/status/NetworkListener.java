package me.dorrera.androidApp.network.status;

/**
 * Single callback for any network change.
 */
public interface NetworkListener {
    /**
     * Event when any change regarding network information occurs.
     */
    void onNetworkChanged(NetworkItem network);
}
