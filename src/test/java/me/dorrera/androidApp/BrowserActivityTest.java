package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.settings.SdkSettings;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * The captive portal login in BrowserActivity, opened from the Wi-Fi manager's snackbar and
 * checked against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SdkSettings.setContext(app);
        Metadata.init();
        RequestManager.init(app);
        // on the portal's network, which redirects every request until the user logs in; the
        // connection manager tests it
        server.redirect("/ping.example/v2/", "http://portal.example/login");
        ConnectionStatus tracker = ConnectionStatus.getInstance(app);
        shadowOf(tracker.getWifiManager()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Hotspot@Station", "02:00:00:00:08:01", "[ESS]", -50, 2437)));
        JobTests.onWifi(app, "Hotspot@Station", "02:00:00:00:08:01", 1, -50);
        tracker.updateScanResults();
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void portalLoginFromTheWifiManagerEndsWhenThePingGetsThrough() throws Exception {
        NetworkItem joined = NetworkItem.create(app, me.dorrera.connection.ConnectionManager.getInstance(app).getCurrentNetwork());
        JobTests.waitUntil(() -> NetworkStatusCache.lookupStatus(app, joined) != null);
        // The Wi-Fi manager offers the login; it opens the portal on the ping address.
        WifiManagerActivity manager = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        manager.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView page = browser.findViewById(R.id.main_content);
        assertEquals("http://ping.example/v2/", shadowOf(page).getLastLoadedUrl());

        // The user logs in and the portal lets traffic through: the check finds the internet.
        server.seed("/ping.example/v2/", "");
        JobTests.waitUntil(browser::isFinishing);
    }
}
