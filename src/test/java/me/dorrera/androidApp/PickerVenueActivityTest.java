package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.stubs.LocalServer;

/**
 * A network is bound to a venue in PickerVenueActivity, from the venues the local server's
 * Foursquare search finds near the network.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerVenueActivityTest {

    static final String VENUE = "{\"id\":\"4b0fsq\",\"name\":\"Caffe Nero\","
            + "\"location\":{\"lat\":45.46,\"lng\":9.19,\"city\":\"Milano\"},"
            + "\"categories\":[{\"id\":\"c1\",\"name\":\"Cafe\",\"primary\":true,"
            + "\"icon\":{\"prefix\":\"https://ss3.4sqi.net/img/categories_v2/food/cafe_\",\"suffix\":\".png\"}}],"
            + "\"stats\":{\"checkinsCount\":12,\"usersCount\":5,\"tipCount\":1}}";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        DorreraUser.saveUser(app, DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}")));
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void chosenVenueIsBoundToTheNetwork() throws Exception {
        server.seed("/api.foursquare.com/v2/venues/search", "{\"meta\":{\"code\":200},\"response\":{\"venues\":[" + VENUE + "]}}");
        server.seed("/api.hotspots.example/v1/fsq/add", "{\"status\":200,\"message\":\"ok\"}");
        Intent intent = new Intent(app, PickerVenueActivity.class)
                .putExtra("picker_venue_location", new LatLng(45.46, 9.19))
                .putExtra("picker_venue_mac", "00-11-22-33-44-55")
                .putExtra("picker_venue_ssid", "Cafe");
        PickerVenueActivity activity = Robolectric.buildActivity(PickerVenueActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.picker_venue_list);
        // the venue plus the Foursquare footer
        waitFor(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.picker_venue_button).performClick();
        waitFor(() -> !server.posted("/api.hotspots.example/v1/fsq/add").isEmpty());

        JSONObject bind = new JSONObject(server.posted("/api.hotspots.example/v1/fsq/add").get(0));
        assertEquals("00-11-22-33-44-55", bind.getString("mac"));
        assertEquals("4b0fsq", bind.getString("fsq_id"));
        assertEquals("Cafe", bind.getString("fsq_category"));
        // the picker closes once the add is answered
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.picker_venue_toast_success)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
