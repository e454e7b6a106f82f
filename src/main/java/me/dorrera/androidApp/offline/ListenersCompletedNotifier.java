/*
 * Calls onStopped on each of the manager's listeners. If walking the collection throws
 * ConcurrentModificationException, it falls back to manager.notifyListeners().
 */
package me.dorrera.androidApp.offline;

import java.util.ConcurrentModificationException;

/**
 * Notify the listeners when the downloads are completed
 */
final class ListenersCompletedNotifier implements Runnable {
    private final OfflineCityManager manager;

    ListenersCompletedNotifier(OfflineCityManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        OfflineCityManager manager = this.manager;
        try {
            for (final OfflineCityManager.OfflineListener listener : manager.listeners) {
                listener.onStopped();
            }
        } catch (ConcurrentModificationException e) {
            manager.notifyListeners();
        }
    }
}
