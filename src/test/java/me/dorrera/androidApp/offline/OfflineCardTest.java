package me.dorrera.androidApp.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.shared.core.dialog.MapDetailsDialog;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.search.SearchActivity;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the started program (a user signed in through the Auth stand-in, one map of theirs
 * selected): the home screen's offline card follows the map's download work.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void signIn() throws Exception {
        JobTests.signIn(app, "u1");
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    /**
     * The download MainActivity starts shows its progress while it runs; it fails (the server has
     * no such map), so the card offers the download; the download from the map's details, opened
     * from the card, makes the map available offline.
     */
    @Test
    public void cardFollowsTheMapDownload() {
        JobTests.online(app);
        // the workers' one thread is held until the test lets it go
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService workers = Executors.newSingleThreadExecutor();
        workers.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(workers)
                .setDefaultProcessName(app.getPackageName()).build());
        Map<String, Object> map = new HashMap<>();
        map.put("id", "m1");
        map.put("text", "Milan");
        map.put("place_name", "Milan, Lombardy, Italy");
        Paths.INSTANCE.getUser("u1").set(Collections.singletonMap("services", Collections.singletonMap("maps", Collections.singletonList(map))));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView owned = search.findViewById(R.id.search_purchases_rv);
        waitUntil(() -> owned.findViewHolderForAdapterPosition(0) != null);
        owned.findViewHolderForAdapterPosition(0).itemView.performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.home_offline_card) != null && ((OfflineCard) main.findViewById(R.id.home_offline_card)).downloadingText.getVisibility() == View.VISIBLE);
        OfflineCard card = main.findViewById(R.id.home_offline_card);
        assertEquals(app.getString(R.string.downloading_PERCENT, 0), card.downloadingText.getText().toString());
        assertEquals(View.INVISIBLE, card.button.getVisibility());

        release.countDown();
        waitUntil(() -> card.button.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.download), card.button.getText().toString());
        card.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)).getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment details = (DialogFragment) home.getChildFragmentManager().findFragmentByTag(MapDetailsDialog.class.getSimpleName());
        assertNotNull(details);

        server.seed("/api.dorrera.example/maps/m1", "{\"places\":[{\"id\":\"p9\",\"name\":\"Bar Duomo\",\"category\":4,"
                + "\"latitude\":45.4642,\"longitude\":9.19}],\"suggestions\":[],\"reactions\":[]}");
        details.requireView().findViewById(R.id.map_details_download).performClick();
        waitUntil(() -> card.availableText.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, card.downloadingText.getVisibility());
    }
}
