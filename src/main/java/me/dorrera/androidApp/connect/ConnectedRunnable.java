/*
 * Runs on the handler that CaptivePortalCheck.finish posts to, passing the owner's finished target
 * to its listener's onNetworkChanged so the listener sees the final status.
 */
package me.dorrera.androidApp.connect;

/**
 * Post {@link CaptivePortalCheck#callback} {@link me.dorrera.androidApp.network.status.NetworkListener#onNetworkChanged(me.dorrera.androidApp.network.status.NetworkItem)}
 *
 */
final class ConnectedRunnable implements Runnable {
    private final CaptivePortalCheck owner;

    ConnectedRunnable(CaptivePortalCheck owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.onNetworkChanged(owner.target);
    }
}
