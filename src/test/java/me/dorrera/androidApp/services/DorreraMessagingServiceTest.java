package me.dorrera.androidApp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import app.common.core.session.AppSession;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.models.notification.Channel;

/**
 * A reaction_add push names the reacting user on the SUGGESTIONS_ACTIVITY channel, unless
 * the user turned that setting off; a new push token is kept in the session.
 */
@RunWith(RobolectricTestRunner.class)
public class DorreraMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final int notificationId = ("s1_u2").hashCode();

    @Before
    public void setUp() {
        Paths.INSTANCE.getUserPublic("u2").set(Collections.singletonMap("display_name", "Ada"));
    }

    /**
     * One test: the app's singletons (notification helper, session) live as long as the process.
     */
    @Test
    public void aReactionNamesTheReactingUserUnlessTheSettingIsOff() throws Exception {
        JobTests.signIn(context, "42");
        String uid = FirebaseAuth.getInstance().getUid();
        assertNull(receiveReaction(uid, false));

        Notification notification = receiveReaction(uid, true);

        assertNotNull("no notification", notification);
        assertEquals(Channel.SUGGESTIONS_ACTIVITY.name(), notification.getChannelId());
        assertEquals("Ada liked your suggestion", notification.extras.getString(NotificationCompat.EXTRA_TEXT));

        Robolectric.buildService(DorreraMessagingService.class).create().get().onNewToken("token1");
        assertEquals("token1", AppSession.INSTANCE.getToken());
    }

    /**
     * The messaging service gets its messages off the main thread.
     */
    private Notification receiveReaction(String uid, boolean suggestionsActivity) throws InterruptedException {
        Paths.INSTANCE.getUserPrivate(uid).set(Collections.singletonMap("settings",
                Collections.singletonMap("notifications", Collections.singletonMap("suggestions_activity", suggestionsActivity))));
        DorreraMessagingService service = Robolectric.buildService(DorreraMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.example")
                .addData("event", "reaction_add").addData("reaction_id", "r1").addData("reaction_type", "like")
                .addData("suggestion_id", "s1").addData("user_id", "u2").build();
        Thread thread = new Thread(() -> service.onMessageReceived(message));
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(50);
        }
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
    }
}
