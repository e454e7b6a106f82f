package me.dorrera.androidApp.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.stubs.LocalServer;

/**
 * The network picked at a place waits in the pending reactions, opened from the
 * Contribute tab's menu; a like there goes through PostReactionWorker to the server and into Room,
 * and the reaction leaves the pending list.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingReactionsActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private DorreraDatabase database;

    /**
     * HomeFragmentTest's set-up: user u1 signed in and online, by the downloaded places.
     */
    @Before
    public void setUp() throws Exception {
        JobTests.online(context);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        JobTests.startWork(context);
        JobTests.signIn(context, "u1");
        JobTests.placesAroundTheUser(context);
        database = DorreraDatabase.Companion.getInstance(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void aLikeIsSentStoredAndLeavesTheList() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobTests.openCafeNetworks(main).getChildAt(0).performClick();
        idleUntil(() -> finished("PostReaction.s1"));
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_navigation)).setSelectedItemId(R.id.contributeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.menu_contribute_notification);
        Intent started = shadowOf(main).getNextStartedActivity();
        PendingReactionsActivity activity = Robolectric.buildActivity(PendingReactionsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.pending_reactions_rv);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_pending_reaction_like).performClick();

        // the like's work replaced the finished view's
        idleUntil(() -> server.posted(LocalServer.REACTIONS_PATH).size() == 2 && finished("PostReaction.s1"));
        assertEquals(WorkInfo.State.SUCCEEDED, state("PostReaction.s1"));
        assertTrue(server.posted(LocalServer.REACTIONS_PATH).get(1).contains("\"like\""));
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
