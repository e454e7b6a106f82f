/*
 * Delivers a progress state to the owner's listener on the handler thread;
 * CaptivePortalCheck.notifyState posts it only when the callback is a NetworkTestListener.
 */
package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.network.status.NetworkTestListener;

/**
 * Post {@link CaptivePortalCheck#callback} {@link NetworkTestListener#onNetworkTested(me.dorrera.androidApp.network.status.NetworkItem, CaptivePortalCheck.ProgressState)}
 *
 */
final class StateChangeRunnable implements Runnable {
    private final CaptivePortalCheck owner;
    private final CaptivePortalCheck.ProgressState state;

    StateChangeRunnable(CaptivePortalCheck owner, CaptivePortalCheck.ProgressState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {
        // The cast holds because notifyState checks the listener type before posting.
        final NetworkTestListener testListener = (NetworkTestListener) owner.callback;
        testListener.onNetworkTested(owner.target, state);
    }
}
