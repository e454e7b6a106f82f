package me.dorrera.f.model;

/**
 * Simple interface to work with networks being added or removed.
 */
public interface NetworkChangeListener {

    /**
     * Receives each network being added; onNetworkRemoved receives each network being removed.
     */
    public void onNetworkAdded(NetworkItem network);

    public void onNetworkRemoved(NetworkItem network);
}
