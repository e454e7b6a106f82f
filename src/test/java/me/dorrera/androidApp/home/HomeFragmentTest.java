package me.dorrera.androidApp.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.database.DorreraDatabase;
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
 * M6, from the Home tab of the started program (a user signed in through the Auth stand-in): the
 * Home tab counts the downloaded places near the user and fills the six category rows; a
 * row's name opens PlaceListActivity, a place opens PlaceDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * A user signed in through the Auth stand-in (the app's cached user), and the local server.
     */
    @Before
    public void signIn() throws Exception {
        DorreraUser user = new DorreraUser();
        user.provider = DorreraUser.LoginProvider.GOOGLE;
        user.userId = "u1";
        DorreraUser.saveUser(app, user);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void nearbyPlacesOpenTheirListAndDetail() {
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
    }

    private static void waitUntil(BooleanSupplier condition) {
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
