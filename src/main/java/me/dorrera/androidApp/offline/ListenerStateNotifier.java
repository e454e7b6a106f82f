/*
 * Reports a finished download to the manager's listeners, passing the success flag to each
 * onFinished. If the listener collection throws ConcurrentModificationException while being
 * walked, the same flag and city go to showResultNotification instead.
 */
package me.dorrera.androidApp.offline;

import java.util.ConcurrentModificationException;

import me.dorrera.androidApp.data.WimapStoredCity;

/**
 * Notify the listener when the download task changed state (success or not)
 */
final class ListenerStateNotifier implements Runnable {
    private final OfflineCityManager manager;
    private final WimapStoredCity city;
    private final boolean flag;

    ListenerStateNotifier(OfflineCityManager manager, WimapStoredCity city, boolean flag) {
        this.manager = manager;
        this.city = city;
        this.flag = flag;
    }

    @Override
    public final void run() {
        OfflineCityManager manager = this.manager;
        final WimapStoredCity city = this.city;
        final boolean flag = this.flag;
        try {
            // The exception can arrive part way through, after some listeners have already been
            // called.
            for (final OfflineCityManager.OfflineListener listener : manager.listeners) {
                listener.onFinished(flag);
            }
        } catch (ConcurrentModificationException e) {
            manager.showResultNotification(city, flag);
        }
    }
}
