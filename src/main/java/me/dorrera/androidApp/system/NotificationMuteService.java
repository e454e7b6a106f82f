/*
 * Toggles whether the currently connected network gets connection notifications, driven by the
 * MUTE and SOUND actions from the notification. Each path adds or removes the network in
 * NetworksNoNotification and requests a Wi-Fi update. It then replaces the persistent notification
 * with a fresh Wi-Fi notification and sends an analytics event.
 */
package me.dorrera.androidApp.system;

import android.app.IntentService;
import android.content.Intent;

import me.dorrera.androidApp.data.NetworksNoNotification;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.util.WifiUpdateManager;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;

public class NotificationMuteService extends IntentService{

    public NotificationMuteService(){
        super(NotificationMuteService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();

        if(action != null){
            switch (action){
                case "me.dorrera.androidApp.MUTE":
                    // The service only acts while connected, because the network item is built
                    // from the current connection event; otherwise the intent is dropped.
                    if(ConnectionManager.getInstance(this).isConnected()) {
                        final ConnectionEvent event = ConnectionManager.getInstance(this).getCurrentEvent();
                        NetworksNoNotification.storeNotification(this, NetworkItem.create(this, event));
                        WifiUpdateManager.getInstance(this).requestUpdate();
                        // Clearing before showing again rebuilds the persistent notification, so
                        // it reflects the setting just stored.
                        NotificationHelper.getInstance(this).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
                        NotificationHelper.getInstance(this).showWifiNotification(NetworkItem.create(this, event));

                        AnalyticsTracker2.getInstance(this).sendEvent(null, "notification_connected", "mute", null, 0);
                    }
                    break;

                // This branch mirrors the MUTE branch but removes the network from the muted set
                // instead.
                case "me.dorrera.androidApp.SOUND":
                    if(ConnectionManager.getInstance(this).isConnected()) {
                        final ConnectionEvent event = ConnectionManager.getInstance(this).getCurrentEvent();
                        NetworksNoNotification.removeNotification(this, NetworkItem.create(this, event));
                        WifiUpdateManager.getInstance(this).requestUpdate();
                        NotificationHelper.getInstance(this).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
                        NotificationHelper.getInstance(this).showWifiNotification(NetworkItem.create(this, event));

                        AnalyticsTracker2.getInstance(this).sendEvent(null, "notification_connected", "sound", null, 0);
                    }
                    break;
            }
        }
    }

}
