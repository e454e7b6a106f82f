package me.dorrera.androidApp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.Protection;
import me.dorrera.androidApp.models.api.responses.Place;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.api.responses.Suggestion;
import me.dorrera.androidApp.place.PlaceDetailActivity;
import me.dorrera.wifi.ConnectionStatus;

/**
 * Set-up steps that the job tests share.
 */
public final class JobTests {

    private JobTests() {
    }

    /**
     * A user signed in with Google through the Auth stand-in: the app's cached user.
     */
    public static DorreraUser signIn(Context context, String userId) {
        DorreraUser user = new DorreraUser();
        user.provider = DorreraUser.LoginProvider.GOOGLE;
        user.userId = userId;
        DorreraUser.saveUser(context, user);
        return user;
    }

    /**
     * The device is on a validated Wi-Fi network, so work that needs a network may run.
     */
    public static void online(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Wi-Fi on and the device joined to the network, with an address, and the app's tracker has
     * read it; an rssi of -127 is WifiInfo's own "none".
     */
    public static void onWifi(Context context, String ssid, String bssid, int networkId, int rssi) {
        ConnectionStatus tracker = ConnectionStatus.getInstance(context);
        tracker.getWifiManager().setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(tracker.getWifiManager()).setConnectionInfo(info);
        tracker.updateConnectionStatus();
    }

    /**
     * The device's last known GPS location: a fresh fix, accurate to 20 m.
     */
    public static void locatedAt(Context context, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * WorkManager started as its start-up initializer would. Robolectric leaves the app's process
     * name in its ApplicationInfo unset (on a device it is the package name): WorkManager is told
     * which process is the app's, else it runs no work here.
     */
    public static void startWork(Context context) {
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(context.getPackageName()).build());
    }

    /**
     * Three places of downloaded maps, two of them near the user, whose location Robolectric's
     * location manager gives; the nearby cafe has two suggested networks, and user u1 disliked
     * its second one.
     */
    public static void placesAroundTheUser(Application app) {
        DorreraDatabase database = DorreraDatabase.Companion.getInstance(app);
        database.placeDao().insert(
                new Place("p1", "Bar Roma", Category.CAFE.toInt(), 45.0003, 9.0, null, "Via Roma 1", null, null),
                new Place("p2", "Hotel Sole", Category.HOTEL.toInt(), 45.001, 9.001, null, null, null, null),
                new Place("p3", "Far Cafe", Category.CAFE.toInt(), 46.0, 9.0, null, null, null, null));
        database.suggestionDao().insert(
                new Suggestion("s1", "p1", "u2", null, "00:11:22:33:44:55", "Roma Wi-Fi", Protection.WPA_PSK.ordinal(), 1000L, 5, 3, 1, null, null, null, null),
                new Suggestion("s2", "p1", "u3", null, "00:11:22:33:44:66", "Roma Guest", Protection.OPEN.ordinal(), 1000L, 2, 0, 1, null, null, null, null));
        database.reactionDao().insert(new Reaction("r1", Reaction.Type.PRIMITIVE_DISLIKE, "s2", "u1", 1000L));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0);
        here.setLongitude(9.0);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * From the Home tab: the nearby cafe, opened from its category row, and its networks once
     * shown.
     */
    public static LinearLayout openCafeNetworks(MainActivity main) {
        RecyclerView cafePlaces = main.findViewById(R.id.home_category_cafe).findViewById(R.id.home_category_rv);
        waitUntil(() -> cafePlaces.findViewHolderForAdapterPosition(0) != null);
        cafePlaces.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        LinearLayout networks = Robolectric.buildActivity(PlaceDetailActivity.class, detail).setup().get().findViewById(R.id.place_detail_networks);
        waitUntil(() -> networks.getChildCount() == 2);
        return networks;
    }

    /**
     * Runs the main looper until the condition holds (answers and work arrive from other
     * threads); fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
