/*
 * Reacts to this app being updated. It shows an update notice, choosing the v3-to-v4 wording or a
 * generic one from a preference flag, then subscribes the device to the all_users messaging topic
 * and logs the result through SubscribeCallback.
 */
package me.dorrera.androidApp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.common.helpers.AppPreferences;
import app.core.common.helpers.NotificationHelper;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.Messaging;
import me.dorrera.androidApp.models.notification.Channel;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class PackageReplacedReceiver extends BroadcastReceiver {
    public PackageReplacedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs only for MY_PACKAGE_REPLACED; a null context, a null intent or any other action
        // does nothing.
        if (context != null
                && Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MY_PACKAGE_REPLACED")) {
            Timber.d("app updated");
            int titleRes;
            int textRes;
            // Until the preferences contain the key dismissed.v4_notification, the v3-to-v4 title
            // and text are used; after that each update gets the generic pair.
            if (!AppPreferences.Companion.getInstance(context).contains("dismissed.v4_notification")) {
                titleRes = R.string.notification_app_update_v3_to_v4_title;
                textRes = R.string.notification_app_update_v3_to_v4_text;
            } else {
                titleRes = R.string.notification_app_update_generic_title;
                textRes = R.string.notification_app_update_generic_text;
            }

            this.showUpdateNotification(context, titleRes, textRes);
            Messaging messaging = Messaging.INSTANCE;
            // The subscription runs on every update and completes asynchronously; its outcome is
            // only logged.
            messaging.subscribeTo("all_users").addOnCompleteListener(SubscribeCallback.instance);
        }

    }

    public final void showUpdateNotification(Context context, int titleRes, int textRes) {
        NotificationHelper helper = (NotificationHelper) NotificationHelper.Companion.getInstance(context);
        Channel channel = Channel.APP_INFO;
        // Uses a fixed notification id, so each update notice is posted under the same id as the
        // one before.
        helper.show(2141899, channel.newNotification(context, new UpdateNotificationBuilder(context, titleRes, textRes)));
    }
}
