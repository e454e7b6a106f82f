package me.dorrera.androidApp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.core.common.helpers.AppPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.notification.Channel;

/**
 * M21: after an update (and only then) the notice is posted, with the v3-to-v4 text until the
 * main screen has stored "dismissed.v4_notification".
 */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startFirebase() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("AIzaSyLocalPlaceholderKey00000000000000").setProjectId("placeholder").build());
        }
    }

    /**
     * One test: the notification helper, like the app's other singletons, lives as long as the
     * process.
     */
    @Test
    public void updateShowsTheV4NoticeUntilDismissed() {
        new PackageReplacedReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        assertEquals(context.getString(R.string.notification_app_update_v3_to_v4_title), receiveUpdate());

        AppPreferences.Companion.getInstance(context).putLong("dismissed.v4_notification", System.currentTimeMillis());
        assertEquals(context.getString(R.string.notification_app_update_generic_title), receiveUpdate());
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
