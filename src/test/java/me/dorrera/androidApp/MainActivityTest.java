package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A signed-out start reaches LoginActivity; a signed-in one opens the five tabs, each showing
 * its screen, the My Wi-Fi tab without a badge while there are no suggestions, also after a
 * recreate. The daily ping reaches the local server once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PING = "/api.dorrera.example/ping";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        server.seed(PING, "{}");
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void signedOutStartGoesToLoginAndTheNextStartOpensTheFiveTabsAndPingsOnceADay() {
        ActivityController<MainActivity> signedOut = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(signedOut.get()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        signedOut.pause().stop().destroy();

        DorreraUser user = JobTests.signIn(app, "u1");
        FirebaseFirestore.getInstance().collection("user").document("u1").set(Collections.singletonMap("name", "Ada"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> server.posted(PING).size() == 1);

        BottomNavigationView tabs = main.findViewById(R.id.main_bottom_navigation);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        int[] destinations = {R.id.homeFragment, R.id.contributeFragment, R.id.mySuggestionsFragment,
                R.id.leaderboardFragment, R.id.settingsFragment};
        for (int destination : destinations) {
            tabs.setSelectedItemId(destination);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(destination, host.getNavController().getCurrentDestination().getId());
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertNotNull("no screen for tab " + destination, shown.getView());
        }

        // started again the same day: no second ping
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        assertEquals(1, server.posted(PING).size());

        // no suggestions: the My Wi-Fi tab shows no badge, also after a recreate
        BottomNavigationView recreatedTabs = again.recreate().get().findViewById(R.id.main_bottom_navigation);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recreatedTabs.getBadge(R.id.mySuggestionsFragment).isVisible());
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(100);
        }
    }

    private static void idle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
