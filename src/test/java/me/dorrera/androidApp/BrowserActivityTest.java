package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.settings.SdkSettings;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * O6: the captive portal login in BrowserActivity, checked against the local server.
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
        // on the portal's network
        ConnectionStatus tracker = ConnectionStatus.getInstance(app);
        WifiManager wifiManager = tracker.getWifiManager();
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Hotspot@Station");
        shadowOf(info).setBSSID("02:00:00:00:08:01");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifiManager).setConnectionInfo(info);
        tracker.updateConnectionStatus();
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void portalLoginEndsWhenThePingGetsThrough() throws Exception {
        // the portal lets traffic through: the ping answers
        server.seed("/ping.example/v2/", "");
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("browser_cptv_mode", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        // The portal opens on the ping address.
        WebView page = browser.findViewById(R.id.main_content);
        assertEquals("http://ping.example/v2/", shadowOf(page).getLastLoadedUrl());

        // The check over the network finds the internet: the login is over.
        waitFor(browser::isFinishing);
    }

    /** Runs the main looper until the condition holds; the check runs on its own thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
