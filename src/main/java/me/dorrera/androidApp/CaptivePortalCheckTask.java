package me.dorrera.androidApp;

import me.dorrera.androidApp.connect.ConnectivityThread;

/**
 * Checks the current network for the captive portal once; BrowserActivity.onResult schedules the
 * next check while the portal still blocks traffic.
 */
final class CaptivePortalCheckTask implements Runnable {
    private final BrowserActivity activity;

    CaptivePortalCheckTask(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A check still running is left to finish; its result schedules the next one.
        if (activity.connectionManager == null) {
            activity.connectionManager = new ConnectivityThread(activity, activity);
            activity.connectionManager.start();
        }
    }
}
