package me.dorrera.androidApp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.database.PendingReactionDao;
import me.dorrera.androidApp.models.Resource;
import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.place.PlaceListActivity;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * From the Home tab of the started program (a user signed in through the Auth
 * stand-in), with places downloaded around the user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * The places, a user signed in through the Auth stand-in (the app's cached user), WorkManager,
     * and the local server.
     */
    @Before
    public void signIn() throws Exception {
        JobTests.placesAroundTheUser(app);
        JobTests.signIn(app, "u1");
        JobTests.startWork(app);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    /**
     * The Home tab counts the downloaded places near the user and fills the six category rows;
     * a row's name opens PlaceListActivity, a place opens PlaceDetailActivity with its networks
     * and its ad slot, hidden while no ad has loaded.
     * Picking one there (a user who wants to rate the networks used) posts its view: the user is
     * at the place, so it is kept as a pending reaction and, half an hour later, notified.
     */
    @Test
    // WorkManager reads the clock that Robolectric advances, so the half hour can pass
    @Config(instrumentedPackages = "androidx.work")
    public void nearbyPlacesOpenTheirListAndDetail() {
        JobTests.online(app);
        Paths.INSTANCE.getUserPrivate("u1").set(Collections.singletonMap("settings",
                Collections.singletonMap("notifications", Collections.singletonMap("pending_reactions", true))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> {
            TextView counter = main.findViewById(R.id.home_map_places_counter);
            return counter != null && "2".equals(counter.getText().toString());
        });
        HomeCategory cafes = main.findViewById(R.id.home_category_cafe);
        RecyclerView cafePlaces = cafes.findViewById(R.id.home_category_rv);
        assertEquals(1, cafePlaces.getAdapter().getItemCount());

        cafes.findViewById(R.id.home_category_name).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Category.CAFE, ((PlaceListActivity.CategoryArgs) list.getParcelableExtra("args")).category);

        LinearLayout networks = JobTests.openCafeNetworks(main);
        assertEquals("Bar Roma", ((TextView) networks.getRootView().findViewById(R.id.place_detail_name)).getText().toString());
        assertEquals(View.GONE, networks.getRootView().findViewById(R.id.place_detail_ad_template).getVisibility());
        assertEquals("Roma Wi-Fi", text(networks.getChildAt(0), R.id.item_place_network_ssid));
        assertEquals("WPA_PSK", text(networks.getChildAt(0), R.id.item_place_network_protection));
        assertEquals("3", text(networks.getChildAt(0), R.id.item_place_network_like));
        assertEquals("Roma Guest", text(networks.getChildAt(1), R.id.item_place_network_ssid));
        assertEquals(app.getString(R.string.dislike), text(networks.getChildAt(1), R.id.item_place_network_reaction));

        networks.getChildAt(0).performClick();
        PendingReactionDao pending = DorreraDatabase.Companion.getInstance(app).pendingReactionDao();
        waitUntil(() -> pending.get("s1") != null);
        assertEquals("Bar Roma", pending.get("s1").getPlace_name());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // half an hour after the worker scheduled it
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            return shadowOf(notifications).getAllNotifications().size() == 1;
        });
        assertEquals("Roma Wi-Fi", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // a like comes back from the server as the user's own, added to the downloaded map's counts
        server.seed(LocalServer.MAIN_API_PATH + "maps/m1", "{\"suggestions\":[{\"id\":\"s1\",\"view\":5,\"like\":3,\"dislike\":1}]}");
        networks.getChildAt(0).findViewById(R.id.item_place_network_like).performClick();
        waitUntil(() -> text(networks.getChildAt(0), R.id.item_place_network_reaction).contains(app.getString(R.string.like)));
        waitUntil(() -> text(networks.getChildAt(0), R.id.item_place_network_like).equals("4"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * From the Home tab's map card: centring on the user moves the camera there and the places
     * around it become the features of their category's source; a tap on a feature opens its place
     * in the sheet, a tap on a second one that one; a category filter empties its source.
     */
    @Test
    public void centredPlacesFilterAndOpenTheirSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.home_map_card_content) != null);
        main.findViewById(R.id.home_map_card_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapView mapView = map.findViewById(R.id.map_map);
        MapboxMap[] mapboxMap = new MapboxMap[1];
        mapView.getMapAsync(ready -> mapboxMap[0] = ready);

        shadowOf(map).clickMenuItem(R.id.menu_map_center_map);
        assertEquals(new LatLng(45.0, 9.0), mapboxMap[0].getCameraPosition().target);
        waitUntil(() -> map.mapViewModel().getPlaceLoader().getPlaces().getValue() instanceof Resource.Success);
        List<Feature> cafes = features(mapboxMap[0], Category.CAFE);
        assertEquals(1, cafes.size());
        assertEquals("p1", cafes.get(0).getStringProperty("id"));

        tap(mapView, mapboxMap[0].getProjection().toScreenLocation(new LatLng(45.001, 9.001)));
        assertEquals("Hotel Sole", ((TextView) map.findViewById(R.id.place_detail_name)).getText().toString());
        tap(mapView, mapboxMap[0].getProjection().toScreenLocation(new LatLng(45.0003, 9.0)));
        assertEquals("Bar Roma", ((TextView) map.findViewById(R.id.place_detail_name)).getText().toString());

        map.findViewById(R.id.map_filter_cafe).performClick();
        assertTrue(features(mapboxMap[0], Category.CAFE).isEmpty());
        assertEquals("p2", features(mapboxMap[0], Category.HOTEL).get(0).getStringProperty("id"));

        // After a move away, reload loads the area at the camera; a short move inside it offers no
        // reload again.
        MoveGestureDetector move = new MoveGestureDetector(map, new AndroidGesturesManager(map));
        mapboxMap[0].animateCamera(CameraUpdateFactory.newLatLng(new LatLng(45.05, 9.0)));
        map.onMoveEnd(move);
        View reload = map.findViewById(R.id.map_reload_layout);
        assertEquals(View.VISIBLE, reload.getVisibility());
        map.findViewById(R.id.map_reload_btn).performClick();
        waitUntil(() -> reload.getVisibility() == View.GONE);
        mapboxMap[0].animateCamera(CameraUpdateFactory.newLatLng(new LatLng(45.051, 9.0)));
        map.onMoveEnd(move);
        assertEquals(View.GONE, reload.getVisibility());
    }

    private static void tap(MapView mapView, PointF point) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Feature> features(MapboxMap mapboxMap, Category category) {
        return mapboxMap.getStyle().<GeoJsonSource>getSourceAs(category.name()).querySourceFeatures(null);
    }
}
