package me.dorrera.androidApp.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.RowItem;
import me.dorrera.stubs.LocalServer;

/**
 * The leaderboard tab, from the points the local server holds. MainActivity needs the home
 * tab to start, so the tab is hosted in a plain activity here.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    /**
     * The best three stand on the podium and the others follow from the fourth place; a pull to
     * refresh loads the new ranking.
     */
    @Test
    public void showsPodiumAndRanksAndReloadsOnRefresh() throws InterruptedException {
        server.points("u1", "Ada", "IT", 120);
        server.points("u2", "Bob", "FR", 300);
        server.points("u3", "Cy", null, 80);
        server.points("u4", "Dee", "DE", 50);
        server.points("u5", "Eve", "ES", 40);
        LeaderboardFragment fragment = startLeaderboard();
        RecyclerView list = fragment.requireView().findViewById(R.id.leaderboard_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals("Bob", podium(fragment, R.id.leaderboard_podium_1).getNameTV().getText().toString());
        assertEquals("300", podium(fragment, R.id.leaderboard_podium_1).getPointsLP().pointsTV.getText().toString());
        assertEquals("Ada", podium(fragment, R.id.leaderboard_podium_2).getNameTV().getText().toString());
        assertEquals("Cy", podium(fragment, R.id.leaderboard_podium_3).getNameTV().getText().toString());
        RowItem fourth = row(list, 0);
        assertEquals("4", fourth.getPositionTV().getText().toString());
        assertEquals("Dee", fourth.getPrimaryTV().getText().toString());
        assertEquals("50", fourth.getPointsLP().pointsTV.getText().toString());

        server.points("u5", "Eve", "ES", 400);
        fragment.onRefresh();
        idleUntil(() -> "Eve".equals(podium(fragment, R.id.leaderboard_podium_1).getNameTV().getText().toString()));
        assertEquals("Bob", podium(fragment, R.id.leaderboard_podium_2).getNameTV().getText().toString());
        assertEquals("Dee", row(list, 1).getPrimaryTV().getText().toString());
    }

    /**
     * With fewer than three users the empty podium places are hidden and the list stays empty.
     */
    @Test
    public void hidesEmptyPodiumPlaces() throws InterruptedException {
        server.points("u1", "Ada", "IT", 120);
        server.points("u2", "Bob", "FR", 300);
        LeaderboardFragment fragment = startLeaderboard();
        idleUntil(() -> "Bob".equals(podium(fragment, R.id.leaderboard_podium_1).getNameTV().getText().toString()));

        assertEquals(View.VISIBLE, podium(fragment, R.id.leaderboard_podium_2).getVisibility());
        assertEquals(View.INVISIBLE, podium(fragment, R.id.leaderboard_podium_3).getVisibility());
        assertEquals(0, ((RecyclerView) fragment.requireView().findViewById(R.id.leaderboard_rv)).getAdapter().getItemCount());
    }

    /**
     * A refresh that fails stops the refresh indicator and keeps the ranking shown.
     */
    @Test
    public void failedRefreshKeepsTheRanking() throws InterruptedException {
        server.points("u1", "Ada", "IT", 120);
        LeaderboardFragment fragment = startLeaderboard();
        SwipeRefreshLayout swipeRefresh = fragment.requireView().findViewById(R.id.leaderboard_swipe_refresh);
        idleUntil(() -> "Ada".equals(podium(fragment, R.id.leaderboard_podium_1).getNameTV().getText().toString()));

        server.seed(LocalServer.LEADERBOARD_PATH, "{");
        fragment.onRefresh();
        assertTrue(swipeRefresh.isRefreshing());
        idleUntil(() -> !swipeRefresh.isRefreshing());
        assertFalse(swipeRefresh.isRefreshing());
        assertEquals("Ada", podium(fragment, R.id.leaderboard_podium_1).getNameTV().getText().toString());
    }

    private static LeaderboardFragment startLeaderboard() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LeaderboardFragment fragment = new LeaderboardFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static LeaderboardPodium podium(LeaderboardFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * The row the list shows at the position, bound as the list binds it.
     */
    private static RowItem row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        //noinspection unchecked
        adapter.bindViewHolder(holder, position);
        return (RowItem) holder.itemView;
    }

    /**
     * The server answers on OkHttp's threads and Retrofit hands the answer to the main looper:
     * runs the looper until done, 10 s at most.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
