package me.dorrera.androidApp.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.core.common.repository.ReactionRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.database.PendingReaction;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.stubs.LocalServer;

/**
 * A reaction the server never got fails its work: nothing is stored and the reaction stays in the
 * pending list, where the user can send it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PostReactionWorkerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aReactionNotSentStaysPending() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The server is gone: the request fails.
        LocalServer server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        server.stop();
        JobTests.startWork(context);
        DorreraDatabase database = DorreraDatabase.Companion.getInstance(context);
        database.pendingReactionDao().insert(new PendingReaction("s1", "Cafe Wi-Fi", 0, null, 0, 45.0, 9.0, "Cafe", null, 1000L));

        ReactionRepository.Companion.getInstance(context).post("s1", Reaction.Type.DISLIKE);

        WorkInfo.State state = null;
        for (int i = 0; i < 300 && (state == null || !state.isFinished()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("PostReaction.s1").get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        System.clearProperty("dorrera.server.url");
        assertEquals(WorkInfo.State.FAILED, state);
        assertNotNull(database.pendingReactionDao().get("s1"));
        try (Cursor cursor = database.query("SELECT COUNT(*) FROM reaction", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }
}
