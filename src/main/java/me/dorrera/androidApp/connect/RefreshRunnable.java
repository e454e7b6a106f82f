/*
 * Cancels the pending notification refresh through NotificationHelper, using the application
 * context of the NotificationManager2 that creates it as its refresher.
 */
package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.system.NotificationHelper;

/**
 * {@link Runnable} that cancels the pending notification refresh
 *
 */
final class RefreshRunnable implements Runnable {
    private final NotificationManager2 notificationManager2;

    RefreshRunnable(NotificationManager2 manager2) {
        notificationManager2 = manager2;
    }
    @Override
    public final void run() {
        NotificationHelper.getInstance(notificationManager2.context).cancelRefresh();
    }
}
