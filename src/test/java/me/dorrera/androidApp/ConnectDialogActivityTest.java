package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * The connect dialog asks the password of a secured network, catches a wrong one and shows the
 * success step once the network is online.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectDialogActivityTest {

    private static final String SSID = "Office";
    private static final String BSSID = "02:00:00:00:0a:01";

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
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        tracker = ConnectionStatus.getInstance(app);
        wifiManager = tracker.getWifiManager();
        wifiManager.setWifiEnabled(true);
        supplicant(SupplicantState.DISCONNECTED, -1);
        // the secured network is in range
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2437)));
        tracker.updateScanResults();
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void asksThePasswordCatchesAWrongOneAndConnects() throws Exception {
        Intent intent = new Intent(app, ConnectDialogActivity.class)
                .putExtra("connect_ssid", SSID).putExtra("connect_sec", SecurityType.PSK.ordinal());
        Robolectric.buildActivity(ConnectDialogActivity.class, intent).setup();
        // Robolectric's device has no Play services: the drawer's error dialog is shown beside the connect dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof MaterialDialog).findFirst().get();
        EditText password = (EditText) dialog.findViewById(R.id.connect_validate_password);
        assertEquals(View.VISIBLE, password.getVisibility());

        // The key is refused during the handshake.
        password.setText("wrong key");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        int networkId = waitForConfiguration();
        supplicant(SupplicantState.FOUR_WAY_HANDSHAKE, networkId);
        supplicant(SupplicantState.DISCONNECTED, -1);
        waitFor(() -> password.getError() != null);
        assertEquals(app.getString(R.string.connect_validate_error_password), password.getError().toString());

        // The right key joins the network, and the ping to the local server gets through.
        server.seed("/ping.example/v2/", "");
        password.setText("right key");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        networkId = waitForConfiguration();
        // the completed link becomes the active network
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        supplicant(SupplicantState.COMPLETED, networkId);
        waitFor(() -> dialog.findViewById(R.id.connect_success_title) != null);
        assertNotNull(dialog.findViewById(R.id.connect_success_button));
    }

    /**
     * A network saved by another app brings the remove prompt; its looping hand animation stops
     * while the dialog is paused.
     */
    @Test
    public void removePromptStopsItsAnimationWhenPaused() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + SSID + "\"";
        saved.creatorUid = app.getApplicationInfo().uid + 1;
        wifiManager.addNetwork(saved);
        Intent intent = new Intent(app, ConnectDialogActivity.class).putExtra("connect_ssid", SSID)
                .putExtra("connect_sec", SecurityType.PSK.ordinal()).putExtra("connect_rep", false);
        ActivityController<ConnectDialogActivity> controller =
                Robolectric.buildActivity(ConnectDialogActivity.class, intent).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof MaterialDialog).findFirst().get();
        View hand = dialog.findViewById(R.id.connect_remove_prompt_wifi_hand);
        // The loop never lets the looper idle: its frames are run one by one, until the hand is
        // on its way to the network row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, hand.getVisibility());

        controller.pause();
        float x = hand.getX();
        for (int i = 0; i < 40 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(x, hand.getX(), 0f);
    }

    /** The network id of the configuration the dialog added for the network. */
    private int waitForConfiguration() throws InterruptedException {
        int[] id = {-1};
        waitFor(() -> {
            for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                if (("\"" + SSID + "\"").equals(configuration.SSID)) {
                    id[0] = configuration.networkId;
                }
            }
            return id[0] >= 0;
        });
        return id[0];
    }

    private void supplicant(SupplicantState state, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (networkId >= 0) {
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setBSSID(BSSID);
            shadowOf(info).setRssi(-45);
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        }
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifiManager).setConnectionInfo(info);
        tracker.updateConnectionStatus();
        // The listeners hear of each state before the next one comes, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the test of the network runs on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
