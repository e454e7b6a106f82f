package me.dorrera.androidApp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.data.WimapMapping;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.settings.SdkSettings;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class WifiMappingSyncTest {

    private static final String MAPPINGS = "/api.hotspotmap.example/v1/add";
    private static final String CAPTIVE_HOSTS = "/api.hotspotmap.example/v1/captive/add";
    private static final String CAPTIVE_CHECKS = "/api.hotspotmap.example/v1/add/check";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // what the Application sets up before it starts the sync
        AppInfo.initialized = true;
        SdkSettings.setContext(app);
        Metadata.init();
        RequestManager.init(app);
        LocationTracker.start(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void onWifiAScanUploadsTheMappingsOlderThanAnHourTheCaptiveCheckAndTheCaptiveHosts() throws Exception {
        server.seed(MAPPINGS, "{\"status\":200,\"message\":\"ok\"}");
        server.seed(CAPTIVE_CHECKS, "{\"status\":200,\"message\":\"ok\"}");
        server.seed(CAPTIVE_HOSTS, "{\"status\":200,\"message\":\"ok\"}");
        // A network mapped an hour and a half ago is still stored.
        long earlier = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90);
        CacheManager.getInstance(app).getStore(WimapMapping.class).insert(
                WimapMapping.create("Library", "02-00-00-00-08-01", "[ESS]", -60, 45.07, 7.68, 20f, earlier, 0.2f));
        // The device is on Wi-Fi.
        ConnectionStatus status = ConnectionStatus.getInstance(app);
        ShadowWifiManager wifi = shadowOf(status.getWifiManager());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The device is on a captive portal's network, which the connection manager tests.
        server.redirect("/ping.example/v2/", "http://portal.example/login");
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Hotel Guest", "02:00:00:00:08:02", "[ESS]", -50, 2437),
                scan("Cafe", "02:00:00:00:08:04")));
        JobTests.onWifi(app, "Hotel Guest", "02:00:00:00:08:02", 1, -127);
        status.updateScanResults();
        NetworkItem guest = NetworkItem.create(app, ConnectionManager.getInstance(app).getCurrentNetwork());
        JobTests.waitUntil(() -> NetworkStatusCache.lookupStatus(app, guest) != null);

        // Then it has a fresh fix.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.0703);
        fix.setLongitude(7.6869);
        fix.setAccuracy(15f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WifiMappingSync.start(app);
        status.updateScanResults();

        List<String> mappings = waitForPost(MAPPINGS);
        assertEquals(1, mappings.size());
        assertTrue(mappings.get(0).contains("\"mac\":\"02-00-00-00-08-01\""));
        // The networks of this scan are younger than an hour: they stay stored for a later run.
        assertFalse(mappings.get(0).contains("Cafe"));
        // The finished portal check of the network it is on goes up under its BSSID.
        assertEquals("[{\"captive\":\"detected\",\"mac\":\"02-00-00-00-08-02\"}]", waitForPost(CAPTIVE_CHECKS).get(0));
        assertEquals("[\"Hotel Guest\"]", waitForPost(CAPTIVE_HOSTS).get(0));
    }

    private static ScanResult scan(String ssid, String bssid) {
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2437);
    }

    /** Runs the main looper until the server holds a body for the path; the upload has its own thread. */
    private List<String> waitForPost(String path) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> bodies = server.posted(path);
            if (!bodies.isEmpty()) return bodies;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing posted to " + path);
    }
}
