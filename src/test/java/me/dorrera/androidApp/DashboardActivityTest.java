package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.stubs.LocalServer;

/**
 * DashboardActivity shows a network's totals, gender, age and language cards from the local
 * server's statistics for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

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
    public void statisticsOfTheNetworkAreShown() throws Exception {
        server.seed("/api.hotspots.example/v1/stats", "{\"status\":200,\"response\":{"
                + "\"wifi\":{\"mac\":\"00-11-22-33-44-55\",\"ssid\":\"Cafe\"},"
                + "\"stats\":{\"connections\":120,\"users\":45,\"bytes\":2048,"
                + "\"age\":{\"age_20\":1,\"age_20_30\":6,\"age_30_40\":2,\"age_40_50\":1,\"age_50\":0},"
                + "\"gender\":{\"m\":10,\"f\":30},"
                + "\"locale\":[{\"value\":\"it\",\"count\":3},{\"value\":\"en\",\"count\":1}]},"
                + "\"daily\":[{\"date\":\"2026-12-01T00:00:00.000Z\",\"connections\":7}]}}");
        Intent intent = new Intent(app, DashboardActivity.class)
                .putExtra("dashboard_mac", "00-11-22-33-44-55")
                .putExtra("dashboard_ssid", "Cafe");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.dashboard_list);
        PickerVenueActivityTest.waitFor(() -> list.getVisibility() == View.VISIBLE);

        View totals = list.getAdapter().getView(0, null, list);
        assertEquals("120", ((TextView) totals.findViewById(R.id.dashboard_stats_connections)).getText().toString());
        assertEquals("45", ((TextView) totals.findViewById(R.id.dashboard_stats_users)).getText().toString());
        View demographics = list.getAdapter().getView(1, null, list);
        // 30 of 40 users are women
        assertEquals("75%", ((TextView) demographics.findViewById(R.id.dashboard_gender_percentage)).getText().toString());
        View locales = list.getAdapter().getView(2, null, list);
        // the smallest share is listed first: 1 of 4 speak English
        assertEquals("25%", ((TextView) locales.findViewById(R.id.dashboard_locale_entry_percentage)).getText().toString());
    }

    @Test
    public void failedStatisticsShowTheErrorAndNoCards() throws Exception {
        server.seed("/api.hotspots.example/v1/stats", "{\"status\":500,\"message\":\"error\"}");
        Intent intent = new Intent(app, DashboardActivity.class).putExtra("dashboard_mac", "00-11-22-33-44-66");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        View error = activity.findViewById(R.id.dashboard_error);
        PickerVenueActivityTest.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.dashboard_loading_error),
                ((TextView) activity.findViewById(R.id.dashboard_error_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_list).getVisibility());
    }
}
