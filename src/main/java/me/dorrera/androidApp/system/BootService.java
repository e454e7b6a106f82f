/*
 * When started with any non-null action, resets notification and gamification popup state and
 * re-registers the periodic alarms. It deletes the stored notification history, has the
 * NotificationHelper reload history, and clears gamification popups. It then schedules the
 * advertising-id updates and the weekly rating alarm.
 */
package me.dorrera.androidApp.system;

import android.app.IntentService;
import android.content.Intent;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.NotificationsHistory;

public class BootService extends IntentService {

    public BootService() {
        super("Dorrera Boot Service");
    }

    public BootService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null && intent.getAction() != null) {

            final NotificationHelper helper = NotificationHelper.getInstance(this);

            // Clear history notifications
            CacheManager.getInstance(helper.context).getStore(NotificationsHistory.class).delete();

            // This runs after the delete, so the reload happens against the cleared history store.
            helper.loadHistory();

            // clear gamification popups
            GamificationNotifier.clearPopups(GamificationManager.getInstance(this).context);

            // The instance is not kept; the alarm below drives the ads location updates.
            new AdsLocationManager(BootService.this);
            AdsLocationManager.scheduleAdvertisingIdUpdates(BootService.this);

            RatingNotificationService.scheduleWeeklyAlarm(this);
        }

    }

}
