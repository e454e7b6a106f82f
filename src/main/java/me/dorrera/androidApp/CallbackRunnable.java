/*
 * Runnable that rebuilds the activity's navigation drawer through setupDrawer and then runs the
 * follow-up callback, if one is set.
 */
package me.dorrera.androidApp;

final class CallbackRunnable implements Runnable {
    private final WifiManagerActivity activity;
    private final Runnable callback;

    CallbackRunnable(WifiManagerActivity activity) {
        this.activity = activity;
        this.callback = null;
    }

    @Override
    public final void run() {
        WifiManagerActivity wifiManagerActivity = activity;
        Runnable runnable = callback;
        wifiManagerActivity.setupDrawer();
        // The follow-up runs only after the drawer is set up, and is skipped when null.
        if (runnable != null) {
            runnable.run();
        }
    }
}
