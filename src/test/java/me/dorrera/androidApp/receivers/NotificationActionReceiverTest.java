package me.dorrera.androidApp.receivers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.database.PendingReaction;

/**
 * From the notification: its dismiss button (no reaction type) drops the pending reaction and
 * sends nothing. WorkManager is started here, as its start-up initializer would.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDismissButtonDropsThePendingReaction() throws Exception {
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        DorreraDatabase database = DorreraDatabase.Companion.getInstance(context);
        database.pendingReactionDao().insert(new PendingReaction("s1", "Cafe Wi-Fi", 0, null, 0, 45.0, 9.0, "Cafe", null, 1000L));
        Intent dismiss = new Intent("notification.action.PENDING_REACTION.s1.null")
                .putExtra("notificationId", 7).putExtra("suggestionId", "s1");

        new NotificationActionReceiver().onReceive(context, dismiss);

        assertNull(database.pendingReactionDao().get("s1"));
        assertTrue(WorkManager.getInstance(context).getWorkInfosForUniqueWork("PostReaction.s1").get().isEmpty());
    }
}
