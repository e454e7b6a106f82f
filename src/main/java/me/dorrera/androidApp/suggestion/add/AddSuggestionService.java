package me.dorrera.androidApp.suggestion.add;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import app.core.common.helpers.NotificationHelper;

import kotlin.Unit;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.notification.Channel;

/**
 * Started ("action.START") when the user leaves the add-suggestion steps to connect to a Wi-Fi
 * network. Once a Wi-Fi connection is made (after the one there was, if any, is lost), notification
 * 8991112 brings the user back to AddSuggestionActivity with its extras, and the service stops.
 */
public final class AddSuggestionService extends Service {
    public Bundle activityExtras;
    public boolean waitingForDisconnect;
    public boolean registered;

    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null || !info.isConnected()) {
                waitingForDisconnect = false;
                return;
            }
            if (!waitingForDisconnect) {
                notifyConnected();
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action.START".equals(intent.getAction())) {
            activityExtras = intent.getBundleExtra("extra.ACTIVITY_EXTRAS");
            waitingForDisconnect = intent.getBooleanExtra("extra.IS_CONNECTED", false);
            if (!registered) {
                registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                registered = true;
            }
        }
        return START_NOT_STICKY;
    }

    public void notifyConnected() {
        Intent activityIntent = new Intent(this, AddSuggestionActivity.class);
        if (activityExtras != null) {
            activityIntent.putExtras(activityExtras);
        }
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = Channel.APP_INFO.newNotification(this, builder -> {
            builder.setSmallIcon(R.drawable.ic_twotone_wifi_24)
                    .setContentTitle(getString(R.string.add_suggestion_connected_notification))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            return Unit.INSTANCE;
        });
        NotificationHelper.Companion.getInstance(this).show(8991112, notification);
    }

    @Override
    public void onDestroy() {
        if (registered) {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
