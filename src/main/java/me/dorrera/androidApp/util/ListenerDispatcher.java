/*
 * Delivers one built network list to every registered WifiUpdateManager listener. UpdateThread
 * posts it to the manager's main-looper Handler, so each onUpdate runs on the main thread.
 */
package me.dorrera.androidApp.util;

import java.util.List;

import me.dorrera.connection.model.ConnectionEvent;

final class ListenerDispatcher implements Runnable {
    private final WifiUpdateManager manager;
    private final WifiUpdateManager.UpdateType type;
    private final ConnectionEvent connection;
    private final List items;

    ListenerDispatcher(WifiUpdateManager manager, WifiUpdateManager.UpdateType type,
                       ConnectionEvent connection, List items) {
        this.manager = manager;
        this.type = type;
        this.connection = connection;
        this.items = items;
    }

    @Override
    public final void run() {
        final WifiUpdateManager manager = this.manager;
        final WifiUpdateManager.UpdateType type = this.type;
        final ConnectionEvent connection = this.connection;
        final List items = this.items;
        // The listeners lock is held for the whole dispatch, so addListener and removeListener
        // calls from other threads block until every listener has returned. The set is iterated
        // directly, so onUpdate must not add or remove listeners on this manager.
        synchronized (manager.listeners) {
            for (WifiUpdateManager.UpdateListener listener : manager.listeners) {
                final String name = listener.getClass().getSimpleName();
                final long start = System.nanoTime();
                // The items are the list this particular update built. Dispatch happens even when
                // a newer update has already replaced the manager's stored networks.
                listener.onUpdate(type, connection, items);
                final long took = System.nanoTime() - start;
            }
        }
    }
}
