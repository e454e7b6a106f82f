package me.dorrera.androidApp.system;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dorrera.androidApp.wear.WearNotifier;

// This is passed as a dismiss intent to notifications to track the dismissal event and count
// how often the connected notification has been dismissed.
public class NotificationDismissedService extends IntentService{

    public NotificationDismissedService(){
        super(NotificationDismissedService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();

        if(action != null){
            switch (action){
                // Only this action is handled; any other action is ignored.
                case "me.dorrera.androidApp.DISMISS_CONNECT":
                    WearNotifier.connect(this);

                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    final int dismissedCount = sp.getInt("connect_dismissed_c", 0);
                    // The read-then-write increment does not race here, because an IntentService
                    // handles its intents one at a time on a single worker thread.
                    sp.edit().putInt("connect_dismissed_c", dismissedCount + 1).apply();

                    AnalyticsTracker2.getInstance(this).sendEvent(null, "notification_connected", "notification_dismissed", null, 0);
                    break;
            }
        }
    }

}
