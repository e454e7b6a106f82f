package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.stubs.LocalServer;

/**
 * SpeedTestActivity runs the speed-test page on the connected network, shows the speeds the
 * page measures (download, upload, latency) and sends them to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    private static final String SPEED_PATH = "/api.hotspots.example/v1/speed";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // on the network "Cafe"
        JobTests.onWifi(app, "Cafe", "02:00:00:00:05:02", 3, -55);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void measuredSpeedsAreShownAndSent() throws Exception {
        server.seed(SPEED_PATH, "{\"status\":200,\"message\":\"ok\"}");
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.speedtest_webview);

        // The page reports its result through the bridge the activity gave it
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidInterface");
        Method jsLog = bridge.getClass().getMethod("jsLog", String.class);
        jsLog.setAccessible(true);
        jsLog.invoke(bridge, "wm_finished:12.5#3.1#40");

        waitFor(() -> !server.posted(SPEED_PATH).isEmpty());
        JSONObject sent = new JSONObject(server.posted(SPEED_PATH).get(0));
        assertEquals("02:00:00:00:05:02", sent.getString("mac"));
        assertEquals(12500, sent.getInt("download"));
        assertEquals(3100, sent.getInt("upload"));
        assertEquals(40, sent.getInt("latency"));
        waitFor(() -> "40 ms".equals(((TextView) activity.findViewById(R.id.speedtest_result_latency)).getText().toString()));
        // The connecting message gave way to the download speed
        assertEquals(0f, activity.connectingLayout.getAlpha(), 0);
        assertEquals(View.VISIBLE, activity.speedLayout.getVisibility());
        assertEquals("12", ((TextView) activity.findViewById(R.id.speedtest_speed_integer)).getText().toString());
        assertEquals("3.10 Mbps", ((TextView) activity.findViewById(R.id.speedtest_result_upload)).getText().toString());
    }

    /** Runs the main looper, clock included, until the condition holds; the poll timer has its own thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
