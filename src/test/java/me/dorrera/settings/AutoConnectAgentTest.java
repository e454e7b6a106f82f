package me.dorrera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import me.dorrera.androidApp.JobTests;
import me.dorrera.api.ApiInit;
import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.database.MetricsDataDao;
import me.dorrera.database.NetworkDetails;
import me.dorrera.database.NetworkInfo2;
import me.dorrera.f.filter.BlacklistFilter;
import me.dorrera.f.filter.GreylistFilter;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.session.Session;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.SecurityInfo;
import me.dorrera.wifi.model.WifiNetwork;
import me.dorrera.wifi.security.ConnectionUtils;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectAgentTest {

    private static final String KEY = "sdk-key-1";
    private static final String OPEN = "[ESS]";
    private static final String PSK = "[WPA2-PSK-CCMP][ESS]";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void initializeJoinsTheStrongestNetworkNoFilterRejectsTestsItAndRecordsTheConnection() throws Exception {
        server.seed("/config.sdk.example/api/1.0/init/" + KEY, "{\"api-baseurl\":\"https://api.sdk.example/\","
                + "\"supported-networks\":\"free,virtual\",\"package-name\":\"" + app.getPackageName() + "\","
                + "\"captive-url-list\":\"http://captive.sdk.example/check\",\"captive-file-validator\":\"<p>OK</p>\"}");
        server.seed("/captive.sdk.example/check", "<p>OK</p>");
        server.seed("/api.sdk.example/2.0/client/connection/", "{\"id\":7}");

        // The host app's own auto-connect (on by default) is switched off, as its settings switch
        // does, so only the SDK's agent joins.
        me.dorrera.androidApp.connect.ConnectionManager.setAutoConnect(false);

        // The host: a device id, Wi-Fi on, one network saved by the user, six networks in range.
        // The SDK's tracker is a process-wide singleton that re-reads the system on Wi-Fi
        // broadcasts; it may hold an earlier test's context, so it is asked to re-read directly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ConnectionStatus tracker = ConnectionStatus.getInstance(app);
        WifiManager wifiManager = tracker.getWifiManager();
        ShadowWifiManager wifi = shadowOf(wifiManager);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifiManager.addNetwork(home);
        wifi.setScanResults(Arrays.asList(
                scan("Office 5G", "02:00:00:00:01:01", PSK, -40),        // secured, no password
                scan("Station", "02:00:00:00:01:02", OPEN, -45),         // blacklisted portal
                scan("Hotel Guest", "02:00:00:00:01:03", OPEN, -50),     // greylisted failures
                scan("Cafe Corner", "02:00:00:00:01:04", OPEN, -58),
                scan("Library", "02:00:00:00:01:05", OPEN, -66),
                scan("Far Away", "02:00:00:00:01:06", OPEN, -80)));      // too weak
        tracker.updateConnectionStatus();
        tracker.updateScanResults();
        // The SDK's auto-connect is off by default in this app: the user accepted its opt-in on an
        // earlier start.
        app.getSharedPreferences(SdkSettings.getPrefsName(app), Context.MODE_PRIVATE).edit()
                .putBoolean("me.dorrera.sdk.pref.autoconnect.enable", true).apply();

        // The networks the filters must reject are recorded before the agent can start.
        CaptiveNetworkDao.save(app, new NetworkInfo2("02:00:00:00:01:02", "Station", 2, true, System.currentTimeMillis(), true, -45));
        ConnectedNetworkEntry failing = new ConnectedNetworkEntry();
        failing.bssid = "02:00:00:00:01:03";
        failing.ssid = "Hotel Guest";
        failing.errorTimes = 6;
        failing.errorTimestamp = System.currentTimeMillis();
        failing.rssi = -50;
        ConnectedNetworkDao.save(app, failing);
        SdkSettings.initialize(app, KEY, Session.Environment.PROD);

        Pair<Integer, Boolean> enabled = waitFor(() -> wifi.getLastEnabledNetwork());
        WifiConfiguration joined = wifi.getWifiConfiguration(enabled.first);
        assertEquals("\"Cafe Corner\"", joined.SSID);

        // Joining takes a few seconds on a device; the captive check then gets 1.5 times as long.
        Thread.sleep(3000);
        JobTests.onWifi(app, "Cafe Corner", joined.BSSID, enabled.first, -58);

        // The start is posted only after the captive check got the validator from the local server.
        String start = waitFor(() -> last(server.posted("/api.sdk.example/2.0/client/connection/")));
        assertTrue(start, start.contains("\"ssid\":\"Cafe Corner\"") && start.contains("02-00-00-00-01-04"));
        NetworkDetails session = waitFor(() -> sessionWithServerId(app, "02:00:00:00:01:04"));
        assertEquals("7", session.bssid);
        assertEquals(1, ConnectedNetworkDao.findByBssid(app, "02:00:00:00:01:04").connectionCount);
        List<String> saved = new ArrayList<>();
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) saved.add(config.SSID);
        assertEquals(Arrays.asList("\"Home\"", "\"Cafe Corner\""), saved);
    }

    @Test
    public void blacklistKeepsAnUnmanagedPortalOutForOneDayOnly() {
        SdkSettings.setContext(app);
        long now = System.currentTimeMillis();
        CaptiveNetworkDao.save(app, new NetworkInfo2("02:00:00:00:02:01", "Mall", 2, true, now, true, -50));
        CaptiveNetworkDao.save(app, new NetworkInfo2("02:00:00:00:02:02", "Mall", 2, true, now - TimeUnit.DAYS.toMillis(2), true, -50));
        BlacklistFilter filter = new BlacklistFilter(app);

        assertTrue(filter.shouldExclude(network("Mall", "02:00:00:00:02:01", OPEN, -50)));
        assertFalse(filter.shouldExclude(network("Mall", "02:00:00:00:02:02", OPEN, -50)));
    }

    @Test
    public void greylistLetsARepeatedlyFailingNetworkBackOnlyWithAMuchStrongerSignal() {
        SdkSettings.setContext(app);
        SdkSettings.setSupportedNetworks("free");
        for (String bssid : new String[] {"02:00:00:00:03:01", "02:00:00:00:03:02"}) {
            ConnectedNetworkEntry log = new ConnectedNetworkEntry();
            log.bssid = bssid;
            log.ssid = "Airport";
            log.errorTimes = 6;
            log.errorTimestamp = System.currentTimeMillis();
            log.rssi = -60;
            ConnectedNetworkDao.save(app, log);
        }
        GreylistFilter filter = new GreylistFilter(app);

        // switchDiff is -20 dB: the network comes back once it is more than 20 dB above its
        // logged signal.
        assertTrue(filter.shouldExclude(network("Airport", "02:00:00:00:03:01", OPEN, -45)));
        assertFalse(filter.shouldExclude(network("Airport", "02:00:00:00:03:02", OPEN, -35)));
    }

    @Test
    public void selectorPrefersTheStrongestNetworkOverAKnownPortalAndLeavesALoneWeakOne() {
        SdkSettings.setContext(app);
        CaptiveNetworkDao.save(app, new NetworkInfo2("02:00:00:00:04:01", "Square", 0, false, System.currentTimeMillis(), false, -44));
        NetworkItem portal = network("Square", "02:00:00:00:04:01", OPEN, -44);
        NetworkItem weak = network("Bakery", "02:00:00:00:04:02", OPEN, -68);
        NetworkItem strong = network("Bistro", "02:00:00:00:04:03", OPEN, -55);
        ConnectionSelector selector = new ConnectionSelector();

        assertSame(strong, selector.chooseNetwork(app, null, Arrays.asList(weak, portal, strong)));
        // Alone, a network is taken only at the lock level (-60 dBm) or stronger.
        assertNull(selector.chooseNetwork(app, null, Arrays.asList(weak)));
    }

    @Test
    public void theSameNetworkFromTwoScansIsEqualAndAnotherSecurityTypeIsNot() {
        WifiNetwork first = new WifiNetwork("Home", "02:00:00:00:05:01", -50, 90, SecurityInfo.fromScanResult(scan("Home", "02:00:00:00:05:01", PSK, -50)), -1);
        WifiNetwork second = new WifiNetwork("Home", "02:00:00:00:05:01", -55, 80, SecurityInfo.fromScanResult(scan("Home", "02:00:00:00:05:01", PSK, -55)), -1);
        WifiNetwork open = new WifiNetwork("Home", "02:00:00:00:05:01", -50, 90, SecurityInfo.fromScanResult(scan("Home", "02:00:00:00:05:01", OPEN, -50)), -1);

        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertFalse(first.equals(open));
    }

    @Test
    public void initReplyWithoutABaseUrlEndsTheAttemptInsteadOfCrashing() throws Exception {
        server.seed("/config.sdk.example/api/1.0/init/" + KEY, "{\"sdk-type\":\"free\"}");
        SdkSettings.setContext(app);
        app.getSharedPreferences(SdkSettings.getPrefsName(app), Context.MODE_PRIVATE).edit()
                .putString("me.dorrera.sdk.key", KEY).apply();
        SdkSettings.loadSettings(app);

        ApiInit.startInit();

        // The attempt ends through its completion callback, which clears the in-progress flag.
        waitFor(() -> AutoConnectAgent.initInProgress ? null : true);
    }

    private static ScanResult scan(String ssid, String bssid, String capabilities, int rssi) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, rssi, 2437);
    }

    private NetworkItem network(String ssid, String bssid, String capabilities, int rssi) {
        SecurityInfo security = SecurityInfo.fromScanResult(scan(ssid, bssid, capabilities, rssi));
        return NetworkItem.createNetwork(app, new WifiNetwork(ssid, bssid, rssi, ConnectionUtils.rssiToPercent(rssi), security, -1));
    }

    private static NetworkDetails sessionWithServerId(Context context, String bssid) {
        for (NetworkDetails details : MetricsDataDao.loadAll(context)) {
            if (bssid.equals(details.name) && details.bssid != null) return details;
        }
        return null;
    }

    private static String last(List<String> bodies) {
        return bodies.isEmpty() ? null : bodies.get(bodies.size() - 1);
    }

    /** Runs the main looper until the check gives a value; the agent's work is spread over threads. */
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
