/*
 * Calls onStarted on each listener registered with the manager. If iterating manager.listeners
 * throws ConcurrentModificationException, the manager's showProgressNotification is called
 * instead, with the city, zoom range and resume flag captured at construction.
 */
package me.dorrera.androidApp.offline;

import java.util.ConcurrentModificationException;

import me.dorrera.androidApp.data.WimapStoredCity;

/**
 * Notify the listener that the download has made some progress
 */
final class ListenerProgressNotifier implements Runnable {
    private final OfflineCityManager manager;
    private final WimapStoredCity city;
    private final int minZoom;
    private final int maxZoom;
    private final boolean resume;

    ListenerProgressNotifier(OfflineCityManager manager, WimapStoredCity city, int minZoom,
                             int maxZoom, boolean resume) {
        this.manager = manager;
        this.city = city;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.resume = resume;
    }

    @Override
    public final void run() {
        OfflineCityManager manager = this.manager;
        final WimapStoredCity city = this.city;
        final int minZoom = this.minZoom;
        final int maxZoom = this.maxZoom;
        final boolean resume = this.resume;
        try {
            // A listener that changes the collection during onStarted can end the loop early,
            // leaving the listeners after it uncalled before the fallback runs.
            for (final OfflineCityManager.OfflineListener listener : manager.listeners) {
                listener.onStarted();
            }
        } catch (ConcurrentModificationException e) {
            manager.showProgressNotification(city, minZoom, maxZoom, resume);
        }
    }
}
