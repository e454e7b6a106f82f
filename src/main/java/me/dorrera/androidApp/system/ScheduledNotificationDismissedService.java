package me.dorrera.androidApp.system;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import me.dorrera.androidApp.offline.OfflineCityManager;

// This is passed as a dismiss intent to notifications scheduled with offline mode to keep track that
// a notification was dismissed.
public class ScheduledNotificationDismissedService extends IntentService {

    public ScheduledNotificationDismissedService() {
        super(ScheduledNotificationDismissedService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        switch (action) {
            case "me.dorrera.androidApp.DISMISS_SCHEDULE":
                // Any other action is ignored. The flag stays true once written; this service
                // never clears it.
                PreferenceManager.getDefaultSharedPreferences(OfflineCityManager
                        .getInstance(this).appContext).edit().putBoolean("offline_scheduled_notification_dismissed", true).apply();
                break;
        }
    }

}
