/*
 * Runnable that calls the activity's scheduleOfflineNetwork(true), the same call
 * ShowDelayedRunnable makes.
 */
package me.dorrera.androidApp;

final class ShowRunnable implements Runnable {
    private final WifiManagerActivity activity;

    ShowRunnable(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.scheduleOfflineNetwork(true);
    }
}
