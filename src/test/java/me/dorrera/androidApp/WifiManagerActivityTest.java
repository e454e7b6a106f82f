package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.Security;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * The Wi-Fi manager lists the scanned networks in their sections, with the result of an
 * earlier test and the networks saved on the device, and draws the networks the local server
 * suggests nearby; tapping a network row opens the connect dialog for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {

    private LocalServer server;
    private Application app;
    private ConnectionStatus tracker;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationTracker.start(app);
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        tracker = ConnectionStatus.getInstance(app);
        wifiManager = tracker.getWifiManager();
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(info).setNetworkId(-1);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void scannedNetworksAreListedInTheirSectionsWithTheirTestStatus() throws Exception {
        // The open network was found online in an earlier test.
        CountDownLatch loaded = new CountDownLatch(1);
        NetworkStatusCache.notifyWhenLoaded(app, loaded);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        NetworkItem tested = NetworkItem.create(app, new AccessPoint("Hotspot@Station", "02:00:00:00:09:01", -50, 62, Security.OPEN, -1));
        tested.status = NetworkStatus2.ONLINE;
        NetworkStatusCache.cacheStatus(app, tested);
        // Here; the local server suggests a network nearby.
        JobTests.locatedAt(app, 45.4642, 9.19);
        server.seed("/api.hotspots.example/v2.1/nearby", "{\"status\":200,\"message\":\"ok\",\"response\":["
                + "{\"mac\":\"02-00-00-00-09-03\",\"ssid\":\"Cafe Wifi\",\"users\":3,"
                + "\"position\":{\"coordinates\":[9.1905,45.4645]}},"
                + "{\"mac\":\"02-00-00-00-09-05\",\"ssid\":\"Library\",\"users\":1,"
                + "\"position\":{\"coordinates\":[9.195,45.466]}},"
                + "{\"mac\":\"02-00-00-00-09-06\",\"ssid\":\"Museum\",\"users\":1,"
                + "\"position\":{\"coordinates\":[9.2,45.47]}}]}");
        // A secured network saved on the device.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiManager.addNetwork(home);
        // the tracker keeps the saved networks it read for 5 s: it reads them again
        tracker.configExpiryNanos = Long.MIN_VALUE;
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();

        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Hotspot@Station", "02:00:00:00:09:01", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Office", "02:00:00:00:09:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Home", "02:00:00:00:09:04", "[WPA2-PSK-CCMP][ESS]", -45, 2437)));
        tracker.updateConnectionStatus();
        tracker.updateScanResults();

        // The open network and the saved one can be joined; the secured one without a password
        // waits to be shared.
        WifiSectionCard eligible = (WifiSectionCard) activity.listAdapter.sections[3];
        WifiSectionCard share = (WifiSectionCard) activity.listAdapter.sections[6];
        waitFor(() -> eligible.adapter.getItems().size() == 2 && share.adapter.getItems().size() == 1);
        NetworkItem open = item(eligible, "Hotspot@Station");
        assertEquals(NetworkStatus2.ONLINE, open.status);
        assertEquals(SecurityState.CLOSED_SAVED, item(eligible, "Home").getSecurityState());
        List<NetworkItem> secured = share.adapter.getItems();
        assertEquals("Office", secured.get(0).ssid);
        assertTrue(eligible.visible && share.visible);
        SuggestedNetworksSection2 suggestions = (SuggestedNetworksSection2) eligible;
        waitFor(() -> suggestions.networks.size() == 3);

        // The card draws the saved networks and, after them, the nearest suggestion.
        SectionAdapter rows = eligible.adapter;
        FrameLayout list = new FrameLayout(activity);
        TextView suggested = row(rows, rows.getSectionOffset(3), list).findViewById(R.id.wifi_manager_network_name);
        assertEquals("Cafe Wifi", suggested.getText().toString());

        // Tapping a network's row opens the connect dialog for it.
        View saved = row(rows, rows.getSectionOffset(2), list);
        saved.performClick();
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectDialogActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(((NetworkItem) saved.getTag()).ssid, connect.getStringExtra("connect_ssid"));
    }

    @Test
    public void backAsksAgainAfterTheQuitQuestionIsCancelled() {
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        assertNotSame(quit, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static NetworkItem item(WifiSectionCard card, String ssid) {
        return card.adapter.getItems().stream().filter(item -> item.ssid.equals(ssid)).findFirst().get();
    }

    /** The row a card draws at a position, created and bound as its list does. */
    private static View row(SectionAdapter rows, int position, ViewGroup parent) {
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(parent, rows.getItemViewType(position));
        rows.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Runs the main looper until the condition holds; the list is built on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
