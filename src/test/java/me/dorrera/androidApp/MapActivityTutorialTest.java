package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.dorrera.stubs.LocalServer;

/**
 * The networks map explains its pin colours in a dialog and shows its slide-up tutorial when
 * it opens on one network, both the first time only.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTutorialTest {

    private static final String CAFE = "{\"mac\":\"02-00-00-00-0c-01\",\"ssid\":\"Cafe\",\"tested\":0,"
            + "\"position\":{\"coordinates\":[9.1905,45.4645]}}";
    private static final String STATION = "{\"mac\":\"02-00-00-00-0c-02\",\"ssid\":\"Station\",\"tested\":1,"
            + "\"position\":{\"coordinates\":[9.1895,45.4640]}}";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        // the user is in Milan
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JobTests.locatedAt(app, 45.4642, 9.19);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void colourDialogAndSlideUpTutorialShowTheFirstTimeOnly() throws Exception {
        server.seed("/api.hotspotmap.example/v1/find/mac", "{\"status\":200,\"message\":\"ok\",\"data\":[" + STATION + "]}");
        server.seed("/api.hotspotmap.example/v1/find", "{\"status\":200,\"message\":\"ok\",\"count\":2,\"data\":[" + CAFE + "," + STATION + "]}");
        // The map opened on one network, as the Wi-Fi manager's suggested-network dialog opens it.
        Intent intent = new Intent(app, MapActivity.class)
                .putExtra("map_lmac", "02-00-00-00-0c-02").putExtra("map_llat", 45.4640).putExtra("map_llng", 9.1895);

        MapActivity first = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> first.findViewById(R.id.map_tutorial_slide) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        Dialog colours = colourDialogs().get(0);
        assertTrue(colours.isShowing());
        colours.dismiss();

        MapActivity second = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitFor(() -> !second.pagerAdapter.items.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(second.findViewById(R.id.map_tutorial_slide));
        assertEquals(1, colourDialogs().size());
    }

    /** The colour dialogs shown so far (Play services' missing-services dialog shows too). */
    private static List<Dialog> colourDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(MaterialDialog.class::isInstance).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
