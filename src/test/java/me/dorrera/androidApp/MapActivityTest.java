package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.processing.CacheLocation;
import me.dorrera.stubs.LocalServer;

/**
 * The networks map (drawer item 1 of the Wi-Fi manager) marks the networks the local server
 * finds around the user, narrowed by the filter chosen in the toolbar, with a page per network
 * that shows its venue and whose transportation rows open Citymapper, Uber or a maps app, and
 * searches the city picked in PickerCityActivity, showing its network count.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private static final String CAFE = "{\"mac\":\"02-00-00-00-0c-01\",\"ssid\":\"Cafe\",\"tested\":0,"
            + "\"position\":{\"coordinates\":[9.1905,45.4645]},\"fsq\":{\"id\":\"4b0fsq\",\"name\":\"Caffe Nero\"}}";
    private static final String STATION = "{\"mac\":\"02-00-00-00-0c-02\",\"ssid\":\"Station\",\"tested\":1,"
            + "\"position\":{\"coordinates\":[9.1895,45.4640]}}";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        // online, on Wi-Fi
        JobTests.onWifi(app, "Home", "02:00:00:00:0c:09", 1, -127);
        // the user is in Milan
        JobTests.locatedAt(app, 45.4642, 9.19);
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void networksAroundTheUserAreMarkedAndTheFilterNarrowsThem() throws Exception {
        server.seed("/api.hotspotmap.example/v1/find", networks(CAFE, STATION));
        server.seed("/api.hotspotmap.example/v2/find/filter/tested", networks(STATION));
        server.seed("/api.foursquare.com/v2/venues/4b0fsq", "{\"meta\":{\"code\":200},\"response\":{\"venue\":"
                + PickerVenueActivityTest.VENUE + "}}");
        // Drawer item 1 of the Wi-Fi manager; it opens once the content has faded out.
        WifiManagerActivity home = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent opened;
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (opened != null && !MapActivity.class.getName().equals(opened.getComponent().getClassName()));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, opened).setup().get();
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.getMarkers().size() == 2 && activity.pagerAdapter.items.size() == 2);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        // The first network's page shows its venue.
        View page = activity.pagerAdapter.primaryFragment.getView();
        waitFor(() -> "Caffe Nero".equals(((TextView) page.findViewById(R.id.details_venue_name)).getText().toString()));

        // Only tested networks.
        ((Spinner) activity.findViewById(R.id.map_filter)).setSelection(1);
        waitFor(() -> map.getMarkers().size() == 1 && activity.pagerAdapter.items.size() == 1);
        assertEquals(new LatLng(45.4640, 9.1895), map.getMarkers().get(0).getPosition());
        assertEquals("Station", activity.pagerAdapter.items.get(0).network.ssid);
    }

    @Test
    public void pickedCityIsSearchedAndItsNetworkCountShown() throws Exception {
        server.seed("/api.hotspotmap.example/v1/find", networks(CAFE, STATION));
        server.seed("/maps.googleapis.com/maps/api/geocode/json", "{\"status\":\"OK\",\"results\":[{"
                + "\"types\":[\"locality\",\"political\"],\"place_id\":\"lecco\","
                + "\"address_components\":[{\"long_name\":\"Lecco\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"Italy\",\"types\":[\"country\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":45.85,\"lng\":9.39},"
                + "\"viewport\":{\"northeast\":{\"lat\":45.88,\"lng\":9.43},\"southwest\":{\"lat\":45.82,\"lng\":9.35}}}}]}");
        server.seed("/api.hotspotmap.example/v1/find/count",
                "{\"status\":200,\"message\":\"ok\",\"data\":42,\"size\":60.5,\"cached\":false}");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.getMarkers().size() == 2);

        // The picker returns its city in the search history.
        shadowOf(activity).clickMenuItem(R.id.networks_menu_search);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerCityActivity.class.getName(), picker.getComponent().getClassName());
        CacheManager.getInstance(app).getStore(DorreraPartialGeocode.class)
                .setFile(CacheLocation.DATA, "city_search_history")
                .insert(DorreraPartialGeocode.fromJson(JsonParser.parseString("{\"geonameId\":3174953,\"name\":\"Lecco\","
                        + "\"adminName1\":\"Lombardy\",\"countryCode\":\"IT\",\"lat\":45.85,\"lng\":9.39,\"population\":48000}")
                        .getAsJsonObject()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());

        View citySheet = activity.findViewById(R.id.map_city_sheet);
        TextView cityName = activity.findViewById(R.id.map_city_name);
        waitFor(() -> citySheet.getVisibility() == View.VISIBLE && "Lecco".equals(cityName.getText().toString()));
        assertEquals(OfflineCitiesActivity.formatCardCount(activity.getResources(), 42),
                ((TextView) activity.findViewById(R.id.map_city_count)).getText().toString());
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(45.85, 9.39)));
    }

    @Test
    public void transportationRowsOpenCitymapperUberAndAMapsApp() throws Exception {
        server.seed("/api.hotspotmap.example/v1/find", networks(CAFE));
        server.seed("/developer.citymapper.com/api/1/singlepointcoverage/",
                "{\"points\":[{\"coord\":[45.4642,9.19],\"covered\":true}]}");
        server.seed("/developer.citymapper.com/api/1/traveltime/", "{\"travel_time_minutes\":12}");
        server.seed("/api.uber.com/v1/products",
                "{\"products\":[{\"product_id\":\"uberx-1\",\"display_name\":\"UberX\",\"capacity\":4}]}");
        server.seed("/api.uber.com/v1/estimates/price",
                "{\"prices\":[{\"product_id\":\"uberx-1\",\"estimate\":\"8-10\",\"duration\":540}]}");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        waitFor(() -> activity.pagerAdapter.primaryFragment != null && activity.pagerAdapter.primaryFragment.getView() != null);
        // Citymapper, Uber and directions: sections 4 to 6, after the page's info text, shown once loaded.
        ViewGroup rows = activity.pagerAdapter.primaryFragment.getView().findViewById(R.id.network_detail_content);
        String minutes = activity.getString(R.string.networks_details_directions_minutes, "9");
        waitFor(() -> rows.getChildAt(5).getVisibility() == View.VISIBLE && minutes.equals(
                ((TextView) rows.getChildAt(6).findViewById(R.id.details_transportation_distance)).getText().toString()));

        rows.getChildAt(5).performClick();
        Intent citymapper = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, citymapper.getAction());
        assertEquals("https://citymapper.com/directions?endcoord=45.4645,9.1905&endname=Caffe%20Nero",
                citymapper.getDataString());
        rows.getChildAt(6).performClick();
        Intent uber = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, uber.getAction());
        assertEquals("https://m.uber.com/ul/?action=setPickup&pickup=my_location&dropoff[latitude]=45.4645"
                + "&dropoff[longitude]=9.1905&dropoff[nickname]=Caffe%20Nero&product_id=uberx-1", uber.getDataString());
        rows.getChildAt(7).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:45.4645,9.1905?q=45.4645,9.1905", directions.getDataString());
    }

    private static String networks(String... networks) {
        return "{\"status\":200,\"message\":\"ok\",\"count\":" + networks.length + ",\"data\":["
                + String.join(",", networks) + "]}";
    }

    /** The map the activity's map view hands out once ready. */
    private static GoogleMap mapOf(MapActivity activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        activity.mapView.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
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
