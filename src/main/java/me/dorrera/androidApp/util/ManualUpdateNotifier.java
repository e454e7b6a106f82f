/*
 * Sends one UPDATE_MANUAL callback with the manager's current connection and network list to a
 * single listener. addListener posts it when a listener joins a set that is already registered
 * with ConnectionManager.
 */
package me.dorrera.androidApp.util;

final class ManualUpdateNotifier implements Runnable {
    private final WifiUpdateManager manager;
    private final WifiUpdateManager.UpdateListener listener;

    ManualUpdateNotifier(WifiUpdateManager manager, WifiUpdateManager.UpdateListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final WifiUpdateManager manager = this.manager;
        // manager.networks is null until some update has stored a list, so a listener added before
        // then receives null.
        listener.onUpdate(WifiUpdateManager.UpdateType.UPDATE_MANUAL,
                manager.getConnection(), manager.networks);
    }
}
