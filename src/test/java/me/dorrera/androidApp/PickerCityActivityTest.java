package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.processing.CacheLocation;
import me.dorrera.stubs.LocalServer;

/**
 * The city the map searches is picked in PickerCityActivity, from the places the local
 * server finds for what the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerCityActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void typedCityIsPickedAndRemembered() throws Exception {
        // A village of 40 people is not offered; the city is.
        server.seed("/api.hotspots.example/v1/geocode/partial", "{\"status\":200,\"response\":["
                + "{\"geonameId\":3174953,\"name\":\"Lecco\",\"adminName1\":\"Lombardy\",\"countryCode\":\"IT\","
                + "\"lat\":45.85,\"lng\":9.39,\"population\":48000},"
                + "{\"geonameId\":1,\"name\":\"Leccio\",\"adminName1\":\"Tuscany\",\"countryCode\":\"IT\","
                + "\"lat\":43.7,\"lng\":11.5,\"population\":40}]}");
        PickerCityActivity activity = Robolectric.buildActivity(PickerCityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.searchField.setText("Lecc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = activity.findViewById(R.id.picker_city_list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<DorreraPartialGeocode> history = CacheManager.getInstance(app).getStore(DorreraPartialGeocode.class)
                .setFile(CacheLocation.DATA, "city_search_history").takeFirst(Integer.MAX_VALUE);
        assertEquals(1, history.size());
        assertEquals("Lecco", history.get(0).getName());
    }

    /** Runs the main looper until the condition holds; the search answers on another thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
