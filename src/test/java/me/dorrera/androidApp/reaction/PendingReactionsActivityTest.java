package me.dorrera.androidApp.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.database.PendingReaction;
import me.dorrera.stubs.LocalServer;

/**
 * M11: a like on a pending reaction goes through PostReactionWorker to the server and into Room,
 * and the reaction leaves the pending list. WorkManager is started here, as its start-up
 * initializer would.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingReactionsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private DorreraDatabase database;

    @Before
    public void setUp() throws Exception {
        // The device is online on a validated Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        // Robolectric leaves the app's process name in its ApplicationInfo unset (on a device it is the
        // package name): WorkManager is told which process is the app's, else it runs no work here.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(context.getPackageName()).build());
        database = DorreraDatabase.Companion.getInstance(context);
        database.pendingReactionDao().insert(new PendingReaction("s1", "Cafe Wi-Fi", 0, null, 0, 45.0, 9.0, "Cafe", null, 1000L));
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void aLikeIsSentStoredAndLeavesTheList() throws InterruptedException {
        PendingReactionsActivity activity = Robolectric.buildActivity(PendingReactionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.pending_reactions_rv);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_pending_reaction_like).performClick();

        idleUntil(() -> finished("PostReaction.s1"));
        assertEquals(WorkInfo.State.SUCCEEDED, state("PostReaction.s1"));
        assertTrue(server.posted(LocalServer.REACTIONS_PATH).get(0).contains("\"like\""));
        idleUntil(() -> count("SELECT COUNT(*) FROM reaction WHERE suggestion_id = 's1' AND type = 'like'") == 1);
        assertNull(database.pendingReactionDao().get("s1"));
        idleUntil(() -> ((ViewSwitcher) activity.findViewById(R.id.pending_reactions_view_switcher)).getDisplayedChild() == 1);
    }

    private int count(String sql) {
        try (Cursor cursor = database.query(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private WorkInfo.State state(String workName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(workName).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean finished(String workName) {
        WorkInfo.State state = state(workName);
        return state != null && state.isFinished();
    }

    /**
     * Runs the main looper until done, 15 s at most.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
