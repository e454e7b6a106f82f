package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.cards.BaseCard;
import me.dorrera.stubs.LocalServer;

/**
 * D1: a venue owner signs in through MyLoginActivity, and MyDashboardActivity shows the venue's
 * cards from the statistics the local server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDashboardActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void signedInOwnerSeesTheVenueStatistics() throws Exception {
        ListView cards = openDashboard("v42");
        // the third row is the totals card; a layout pass of the list may render it again
        View totals = cards.getAdapter().getView(2, null, cards);
        waitFor(() -> "120".equals(text(totals, R.id.dashboard_stats_total_connections_count))
                || "120".equals(text(cards, R.id.dashboard_stats_total_connections_count)));
        View shown = "120".equals(text(totals, R.id.dashboard_stats_total_connections_count)) ? totals : cards;
        assertEquals("7", text(shown, R.id.dashboard_stats_today_connections_count));
    }

    @Test
    public void doubleTapOnTheTotalsCardShowsTheNewTotalsEvenWhileTheCachedOnesAreFresh() throws Exception {
        // another venue, so the totals cached by the other case don't answer here
        ListView cards = openDashboard("v43");
        View totals = cards.getAdapter().getView(2, null, cards);
        waitFor(() -> "120".equals(text(totals, R.id.dashboard_stats_total_connections_count))
                || "120".equals(text(cards, R.id.dashboard_stats_total_connections_count)));

        // a minute later the venue has had one more connection
        server.seed("/api.hotspots.example/v1/my/venue/v43/stats/totals", "{\"status\":200,\"response\":{"
                + "\"users\":45,\"connections\":121,\"users_today\":3,\"connections_today\":8}}");
        // what the card's double tap does
        ((BaseCard) cards.getAdapter().getItem(2)).requestRefresh();
        View refreshed = cards.getAdapter().getView(2, totals, cards);
        waitFor(() -> "121".equals(text(refreshed, R.id.dashboard_stats_total_connections_count))
                || "121".equals(text(cards, R.id.dashboard_stats_total_connections_count)));
    }

    /** The owner signs in and the dashboard of the venue opens; returns its list of cards. */
    private ListView openDashboard(String venueId) throws Exception {
        server.seed("/api.hotspots.example/v1/my/login", "{\"status\":200,\"response\":{"
                + "\"venue\":{\"id_venue\":\"" + venueId + "\",\"name\":\"Caffe Nero\"},\"token\":\"t0\"}}");
        server.seed("/api.hotspots.example/v1/my/venue/" + venueId + "/stats/totals", "{\"status\":200,\"response\":{"
                + "\"users\":45,\"connections\":120,\"users_today\":3,\"connections_today\":7}}");
        // a returning user: the onboarding is done
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.my_login_email)).setText(" Owner@Example.com ");
        ((EditText) login.findViewById(R.id.my_login_password)).setText("secret");
        login.findViewById(R.id.my_login_button).performClick();
        waitFor(login::isFinishing);

        // the drawer screen may have started others first
        Intent opened;
        do {
            opened = shadowOf(login).getNextStartedActivity();
        } while (opened != null && !MyDashboardActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(venueId, opened.getStringExtra("my_dashboard_id"));
        MyDashboardActivity dashboard = Robolectric.buildActivity(MyDashboardActivity.class, opened).setup().get();
        assertEquals("Caffe Nero", dashboard.getSupportActionBar().getTitle().toString());
        return dashboard.findViewById(R.id.main_content);
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
