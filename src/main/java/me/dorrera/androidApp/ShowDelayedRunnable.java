/*
 * Runnable posted 750 ms after location settings are met; it calls scheduleOfflineNetwork(true) on
 * the activity.
 */
package me.dorrera.androidApp;

final class ShowDelayedRunnable implements Runnable {
    private final WifiManagerActivity activity;

    ShowDelayedRunnable(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.scheduleOfflineNetwork(true);
    }
}
