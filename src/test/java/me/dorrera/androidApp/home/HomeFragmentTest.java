package me.dorrera.androidApp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.List;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.Resource;
import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.responses.Place;
import me.dorrera.androidApp.place.PlaceDetailActivity;
import me.dorrera.androidApp.place.PlaceListActivity;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * M6 and M7, from the Home tab of the started program (a user signed in through the Auth
 * stand-in), with places downloaded around the user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * The places, a user signed in through the Auth stand-in (the app's cached user), and the
     * local server.
     */
    @Before
    public void signIn() throws Exception {
        placesAroundTheUser();
        JobTests.signIn(app, "u1");
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    /**
     * M6: the Home tab counts the downloaded places near the user and fills the six category rows;
     * a row's name opens PlaceListActivity, a place opens PlaceDetailActivity, whose ad slot (M3)
     * is hidden while no ad has loaded.
     */
    @Test
    public void nearbyPlacesOpenTheirListAndDetail() {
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

        waitUntil(() -> cafePlaces.findViewHolderForAdapterPosition(0) != null);
        cafePlaces.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<PlaceDetailActivity> detailActivity = Robolectric.buildActivity(PlaceDetailActivity.class, detail).setup();
        assertEquals("Bar Roma", ((TextView) detailActivity.get().findViewById(R.id.place_detail_name)).getText().toString());
        assertEquals(View.GONE, detailActivity.get().findViewById(R.id.place_detail_ad_template).getVisibility());
    }

    /**
     * M7, from the Home tab's map card: centring on the user moves the camera there and the places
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

    /**
     * Three downloaded places, two of them near the user, whose location Robolectric's location
     * manager gives.
     */
    private void placesAroundTheUser() {
        DorreraDatabase.Companion.getInstance(app).placeDao().insert(
                new Place("p1", "Bar Roma", Category.CAFE.toInt(), 45.0003, 9.0, null, "Via Roma 1", null, null),
                new Place("p2", "Hotel Sole", Category.HOTEL.toInt(), 45.001, 9.001, null, null, null, null),
                new Place("p3", "Far Cafe", Category.CAFE.toInt(), 46.0, 9.0, null, null, null, null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0);
        here.setLongitude(9.0);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
