package me.dorrera.androidApp.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MapActivity;
import me.dorrera.androidApp.OfflineCitiesActivity;
import me.dorrera.androidApp.PickerCityActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.WifiManagerActivity;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.processing.CacheLocation;
import me.dorrera.stubs.LocalServer;

/**
 * A city picked on the offline cities screen (drawer item 4) is downloaded (its map tiles and
 * its networks from the local server), listed, opened offline on the map and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCityDownloadTest {

    private static final String SEPARATOR = "#@\u00a7@#";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen, the user signed in, online on Wi-Fi
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        JobTests.signIn(app, "u1");
        JobTests.onWifi(app, "Home", "02:00:00:00:0c:09", 1, -127);
    }

    @After
    public void tearDown() {
        ConnectionManager.stop();
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void aPickedCityIsDownloadedListedOpenedOfflineAndRemoved() throws Exception {
        // Lecco: 40 tiles from zoom 3 to 15, more than one batch of 25, so the download keeps a
        // progress file (which the remover reads before it deletes tiles).
        Geobounds bounds = Geobounds.fromCoordinates(45.84, 9.38, 45.86, 9.41);
        server.seed("/maps.googleapis.com/maps/api/geocode/json", "{\"status\":\"OK\",\"results\":[{"
                + "\"types\":[\"locality\",\"political\"],\"place_id\":\"lecco\","
                + "\"address_components\":[{\"long_name\":\"Lecco\",\"types\":[\"locality\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":45.85,\"lng\":9.39},"
                + "\"viewport\":{\"northeast\":{\"lat\":45.86,\"lng\":9.41},\"southwest\":{\"lat\":45.84,\"lng\":9.38}}}}]}");
        server.seed("/api.hotspotmap.example/v1/find/count",
                "{\"status\":200,\"message\":\"ok\",\"data\":1,\"size\":0.5,\"cached\":false}");
        server.seed("/api.500px.com/v1/photos/search", "{\"photos\":[]}");
        List<OfflineTileManager.TileKey> tiles = OfflineTileManager.listTiles(bounds,
                OfflineTileManager.MIN_ZOOM, OfflineTileManager.MAX_ZOOM);
        for (OfflineTileManager.TileKey tile : tiles) {
            server.seed(String.format(Locale.US, "/a.tiles.mapbox.com/v4/YOUR_MAPBOX_MAP_ID/%d/%d/%d.png",
                    tile.zoom, tile.column, tile.row), "tile");
        }
        server.seed("/api.hotspots.example/v2/find/offline",
                String.join(SEPARATOR, "Lake Cafe", "45.85", "9.39", "", "0", "12", "4", "20", "", ""));

        // The add button opens the city picker, which returns its city in the search history.
        OfflineCitiesActivity activity = openFromTheDrawer();
        activity.findViewById(R.id.main_fab).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerCityActivity.class.getName(), picker.getComponent().getClassName());
        CacheManager.getInstance(app).getStore(DorreraPartialGeocode.class)
                .setFile(CacheLocation.DATA, "city_search_history")
                .insert(DorreraPartialGeocode.fromJson(JsonParser.parseString("{\"geonameId\":3174953,\"name\":\"Lecco\","
                        + "\"adminName1\":\"Lombardy\",\"countryCode\":\"IT\",\"lat\":45.85,\"lng\":9.39,\"population\":48000}")
                        .getAsJsonObject()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());

        // The size estimate is confirmed in the download dialog; the city is listed once downloaded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        OfflineCityManager manager = OfflineCityManager.getInstance(app);
        waitFor(() -> manager.findCity("lecco") != null && manager.findCity("lecco").completed);
        RecyclerView list = activity.findViewById(R.id.offline_list);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Lecco", ((TextView) row.findViewById(R.id.offline_city_name)).getText().toString());
        TileCache cache = TileCache.getInstance(app);
        OfflineTileManager.TileKey first = tiles.get(0);
        File tileFile = cache.tileFile(first.column, first.row, first.zoom);
        assertTrue(tileFile.exists());

        // Offline, the city opens on the map, which marks the networks stored on the device.
        assertTrue(row.findViewById(R.id.offline_city_overlay).isClickable());
        row.findViewById(R.id.offline_city_overlay).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("lecco", opened.getStringExtra("map_offlineid"));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, opened).setup().get();
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(googleMap::set);
        waitFor(() -> googleMap.get() != null && googleMap.get().getMarkers().size() == 1);
        assertEquals(new LatLng(45.85, 9.39), googleMap.get().getMarkers().get(0).getPosition());

        // Removal, confirmed in the dialog: the remover thread deletes tiles and networks.
        row.findViewById(R.id.offline_city_button_remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> manager.worker == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_empty).getVisibility());
        assertNull(manager.findCity("lecco"));
        assertFalse(tileFile.exists());
        assertTrue(OfflineNetworks.getInstance(app).findNetworks("lecco", bounds,
                ApiWimapFindFilter.FilterKind.NONE).isEmpty());

        // Downloaded again while the server can't answer the last tile (in the last batch, of 15):
        // the download ends as failed.
        OfflineTileManager.TileKey last = tiles.get(tiles.size() - 1);
        server.redirect(String.format(Locale.US, "/a.tiles.mapbox.com/v4/YOUR_MAPBOX_MAP_ID/%d/%d/%d.png",
                last.zoom, last.column, last.row), "/missing");
        Object removal = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.main_fab).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != removal && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> manager.findCity("lecco") != null && manager.findCity("lecco").failed);
    }

    /** Drawer item 4 of the Wi-Fi manager; it opens once the content has faded out. */
    private static OfflineCitiesActivity openFromTheDrawer() {
        WifiManagerActivity home = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // the Wi-Fi manager may have started others first
        Intent opened;
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (opened != null && !OfflineCitiesActivity.class.getName().equals(opened.getComponent().getClassName()));
        return Robolectric.buildActivity(OfflineCitiesActivity.class, opened).setup().get();
    }

    /** Runs the main looper until the condition holds; the downloads run on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
