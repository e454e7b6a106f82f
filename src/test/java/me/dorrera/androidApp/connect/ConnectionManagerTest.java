package me.dorrera.androidApp.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.NetworksNoAutoconnect;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.requests.data.WimapCaptive;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.androidApp.util.WifiUpdateManager;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.Security;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.settings.SdkSettings;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private static final String OPEN = "[ESS]";
    private static final String PSK = "[WPA2-PSK-CCMP][ESS]";

    private LocalServer server;
    private Application app;
    private ConnectionStatus tracker;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // what the Application sets up before it starts the manager (the SDK only gets its context)
        SdkSettings.setContext(app);
        Metadata.init();
        RequestManager.init(app);
        LocationTracker.start(app);
        tracker = ConnectionStatus.getInstance(app);
        wifiManager = tracker.getWifiManager();
        wifi = shadowOf(wifiManager);
        wifiManager.setWifiEnabled(true);
        // not connected to any network
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(info).setNetworkId(-1);
        wifi.setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void autoConnectJoinsTheFreeNetworkTestsItAgainstTheServerAndAsksToLogIn() throws Exception {
        // the ping answers: the internet is reachable once the network is joined
        server.seed("/ping.example/v2/", "");
        // The stronger secured network has no password, so a rule leaves it out.
        inRange(scan("Office", "02:00:00:00:05:01", PSK, -40),
                scan("FreeCarrierwifi Plaza", "02:00:00:00:05:02", OPEN, -55));

        ConnectionManager.start(app);

        int joined = waitFor(() -> enabledNetworkId("FreeCarrierwifi Plaza"));
        // the system joins it
        JobTests.onWifi(app, "FreeCarrierwifi Plaza", "02:00:00:00:05:02", joined, -55);

        // The ping reached the server: the network is kept as online.
        NetworkItem plaza = NetworkItem.create(app, new AccessPoint("FreeCarrierwifi Plaza", "02:00:00:00:05:02", -55, 62, Security.OPEN, joined));
        waitFor(() -> NetworkStatusCache.lookupStatus(app, plaza));
        assertEquals(NetworkStatus2.ONLINE, NetworkStatusCache.lookupStatus(app, plaza).state);
        // A free network asks a signed-out user to log in.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(523689));
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void theVenueNoticeOfTheJoinedFreeNetworkIsShownToASignedInUser() throws Exception {
        JobTests.signIn(app, "u7");
        server.seed("/ping.example/v2/", "");
        server.seed("/api.hotspots.example/v1/my/notifications", "{\"status\":200,\"response\":[{\"id_notification\":\"v9\","
                + "\"title\":\"Cafe Roma\",\"message\":\"Free espresso today\",\"image\":\"" + server.url() + "/roma.png\","
                + "\"updated_at\":\"2026-12-01 10:00:00\"}]}");
        inRange(scan("FreeCarrierwifi Roma", "02:00:00:00:08:01", OPEN, -50));

        ConnectionManager.start(app);
        JobTests.onWifi(app, "FreeCarrierwifi Roma", "02:00:00:00:08:01", waitFor(() -> enabledNetworkId("FreeCarrierwifi Roma")), -55);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = waitFor(() -> shadowOf(notifications).getNotification(523696));
        assertEquals("Cafe Roma", shadowOf(notice).getContentTitle().toString());
        assertEquals("Free espresso today", shadowOf(notice).getContentText().toString());
    }

    /** The device has Google Play services, as a phone that shows venue notices does. */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void aNetworkTheUserTookOutOfAutoConnectIsPassedOver() throws Exception {
        NetworksNoAutoconnect.storeAutoconnect(app, "Hotspot@Airport", SecurityType.OPEN);
        inRange(scan("Hotspot@Airport", "02:00:00:00:06:01", OPEN, -45),
                scan("Hotspot@Gate", "02:00:00:00:06:02", OPEN, -60));

        ConnectionManager.start(app);

        waitFor(() -> enabledNetworkId("Hotspot@Gate"));
        assertNull(configuredNetworkId("Hotspot@Airport"));
    }

    @Test
    public void nothingConnectsWhileAutoConnectIsOff() throws Exception {
        ConnectionManager.start(app);
        // what the settings screen does when the preference is switched off
        ConnectionManager.setAutoConnect(false);
        inRange(scan("FreeCarrierwifi Station", "02:00:00:00:07:01", OPEN, -50));

        // the scan is built into the network list the manager gets
        waitFor(() -> named(WifiUpdateManager.getInstance(app).getNetworks(), "FreeCarrierwifi Station"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(configuredNetworkId("FreeCarrierwifi Station"));
    }

    @Test
    public void aPortalFoundEarlierStaysStoredWhenALaterCheckFindsNone() {
        // The network's first check found a portal, the next one none: the portal stays stored for the upload.
        CacheManager.getInstance(app).getStore(WimapCaptive.class).insert(WimapCaptive.create("02:00:00:00:09:01", true, null));
        CacheManager.getInstance(app).getStore(WimapCaptive.class).insert(WimapCaptive.create("02:00:00:00:09:01", false, null));

        List<WimapCaptive> captives = CacheManager.getInstance(app).getStore(WimapCaptive.class).takeFirst(20);
        List<String> stored = new ArrayList<>();
        for (WimapCaptive captive : captives) {
            if ("02:00:00:00:09:01".equals(captive.ssid)) stored.add(captive.status);
        }
        assertEquals(Arrays.asList("detected"), stored);
    }

    private static NetworkItem named(List<NetworkItem> networks, String ssid) {
        if (networks != null) {
            for (NetworkItem network : networks) {
                if (ssid.equals(network.ssid)) return network;
            }
        }
        return null;
    }

    /** The id of the saved network with this name, when it is the one enabled last. */
    private Integer enabledNetworkId(String ssid) {
        Integer id = configuredNetworkId(ssid);
        Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
        return id != null && enabled != null && id.equals(enabled.first) ? id : null;
    }

    private Integer configuredNetworkId(String ssid) {
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(configuration.SSID)) return configuration.networkId;
        }
        return null;
    }

    private void inRange(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
        tracker.updateConnectionStatus();
        tracker.updateScanResults();
    }

    private static ScanResult scan(String ssid, String bssid, String capabilities, int rssi) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, rssi, 2437);
    }

    /** Runs the main looper until the check gives a value; the work is spread over threads. */
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
