package me.dorrera.androidApp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.core.common.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.notification.Channel;

/**
 * After an update (and only then) the notice is posted, with the v3-to-v4 text until the
 * main screen has stored "dismissed.v4_notification", and the app subscribes to all_users.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One test: the notification helper, like the app's other singletons, lives as long as the
     * process.
     */
    @Test
    public void updateShowsTheV4NoticeUntilDismissedAndSubscribes() throws InterruptedException {
        new PackageReplacedReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        assertEquals(context.getString(R.string.notification_app_update_v3_to_v4_title), receiveUpdate());

        AppPreferences.Companion.getInstance(context).putLong("dismissed.v4_notification", System.currentTimeMillis());
        assertEquals(context.getString(R.string.notification_app_update_generic_title), receiveUpdate());

        // Firebase Messaging queues the subscription in its store until it reaches the server.
        for (int i = 0; i < 300 && !topicQueue().contains("S!all_users"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(topicQueue(), topicQueue().contains("S!all_users"));
    }

    private String topicQueue() {
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    private String receiveUpdate() {
        new PackageReplacedReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(2141899);
        assertNotNull("no update notice", notice);
        assertEquals(Channel.APP_INFO.name(), notice.getChannelId());
        return notice.extras.getString(NotificationCompat.EXTRA_TITLE);
    }

}
