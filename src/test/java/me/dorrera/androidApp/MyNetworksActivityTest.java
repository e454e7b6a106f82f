package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * The drawer's "my networks" lists the shared keys the lookup found and the venues the user
 * signed in to, and removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNetworksActivityTest {

    private static final String SHARED_FIND = "/api.hotspots.example/v2/shared/find";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the location tracker of this test's application
        ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
        LocationTracker.start(app);
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        JobTests.signIn(app, "u1");
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void listsTheSharedKeysFoundAndTheVenuesSignedInTo() throws Exception {
        // Wi-Fi on, a saved network and a fresh fix here: the lookup of shared keys runs.
        WifiManager wifiManager = ConnectionStatus.getInstance(app).getWifiManager();
        wifiManager.setWifiEnabled(true);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        wifiManager.addNetwork(saved);
        ConnectionStatus.getInstance(app).updateConnectionStatus();
        here();
        server.seed(SHARED_FIND, "{\"status\":200,\"response\":{\"salt\":\"c2FsdA\",\"stretch\":1000,\"networks\":["
                + "{\"mac\":\"02-00-00-00-00-07\",\"ssid\":\"Station\",\"state\":1}]}}");
        server.seed("/api.hotspots.example/v1/my/login", "{\"status\":200,\"response\":{"
                + "\"venue\":{\"id_venue\":\"v42\",\"name\":\"Caffe Nero\"},\"token\":\"t0\"}}");
        SharedNetworksManager.getInstance(app).refreshInBackground(false);
        waitFor(() -> !CacheManager.getInstance(app).getStore(SharedNetworkSimple.class).takeFirst(1).isEmpty());

        MyNetworksActivity activity = openFromTheDrawer();
        ListView list = activity.findViewById(R.id.my_networks_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Station", title(list, 0));

        // The fab signs in to a venue, which then leads the list.
        activity.fab.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        MyLoginActivity signIn = Robolectric.buildActivity(MyLoginActivity.class, login.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.my_login_email)).setText("owner@example.com");
        ((EditText) signIn.findViewById(R.id.my_login_password)).setText("secret");
        signIn.findViewById(R.id.my_login_button).performClick();
        waitFor(signIn::isFinishing);
        shadowOf(activity).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Caffe Nero", title(list, 0));
        assertEquals("Station", title(list, 1));
    }

    @Test
    public void removingAVenueOrASharedKeyTakesItOffTheList() throws Exception {
        // A venue signed in to and a key the lookup found.
        CacheManager.getInstance(app).getStore(MyVenue.class).insert(MyVenue.fromJson(JsonParser.parseString(
                "{\"venue\":{\"id_venue\":\"v42\",\"name\":\"Caffe Nero\"},\"token\":\"t0\"}").getAsJsonObject()));
        CacheManager.getInstance(app).getStore(SharedNetworkSimple.class).insert(SharedNetworkSimple.fromJson(JsonParser.parseString(
                "{\"mac\":\"02-00-00-00-00-07\",\"ssid\":\"Station\",\"state\":1}").getAsJsonObject()));
        MyNetworksActivity activity = Robolectric.buildActivity(MyNetworksActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_networks_list);
        assertEquals(2, list.getAdapter().getCount());

        // The venue is forgotten here.
        remove(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Station", title(list, 0));

        // The key stays while the server can't withdraw it, and goes once it has.
        remove(list, 0);
        waitFor(() -> shows(activity.coordinatorLayout, "The key could not be removed"));
        assertEquals(1, list.getAdapter().getCount());
        server.seed("/api.hotspots.example/v1/shared/02-00-00-00-00-07", "{\"status\":200,\"message\":\"ok\"}");
        remove(list, 0);
        waitFor(() -> shows(activity.coordinatorLayout, "The key was removed"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_networks_empty).getVisibility());
    }

    /** A long press and "Remove" in the dialog it opens. */
    private static void remove(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Drawer item 3 of the Wi-Fi manager; it opens once the content has faded out. */
    private MyNetworksActivity openFromTheDrawer() {
        WifiManagerActivity home = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // the Wi-Fi manager may have started others first
        Intent opened;
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (opened != null && !MyNetworksActivity.class.getName().equals(opened.getComponent().getClassName()));
        return Robolectric.buildActivity(MyNetworksActivity.class, opened).setup().get();
    }

    private void here() {
        JobTests.locatedAt(app, 45.4642, 9.19);
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_title)).getText().toString();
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
