package me.dorrera.androidApp.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.stubs.LocalServer;

/**
 * O13: a city is downloaded (its map tiles and its networks from the local server), listed, used
 * offline and removed, through the offline managers as the offline screens drive them.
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
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void downloadsListsUsesAndRemovesACity() throws Exception {
        // Lecco: 40 tiles from zoom 3 to 15, more than one batch of 25, so the download keeps a
        // progress file (which the remover reads before it deletes tiles).
        Geobounds bounds = Geobounds.fromCoordinates(45.84, 9.38, 45.86, 9.41);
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

        // The size estimate comes first; the user then confirms the download.
        OfflineCityManager manager = OfflineCityManager.getInstance(app);
        AtomicReference<OfflineCityManager.DownloadRequest> ready = new AtomicReference<>();
        new OfflineCityManager.DownloadRequest(app, "lecco", "Lecco", bounds, null, ready::set).prepare();
        waitFor(() -> ready.get() != null);
        assertTrue(ready.get().sizeEstimated);
        manager.enqueue(false, ready.get());

        waitFor(() -> {
            WimapStoredCity city = manager.findCity("lecco");
            return city != null && city.completed;
        });
        assertEquals("Lecco", manager.findCity("lecco").name);
        TileCache cache = TileCache.getInstance(app);
        OfflineTileManager.TileKey first = tiles.get(0);
        File tileFile = cache.tileFile(first.column, first.row, first.zoom);
        assertTrue(tileFile.exists());

        // Offline, the map reads the city's networks from the device.
        List<WimapNetwork> networks = OfflineNetworks.getInstance(app)
                .findNetworks("lecco", bounds, ApiWimapFindFilter.FilterKind.NONE);
        assertEquals(1, networks.size());
        assertEquals("Lake Cafe", networks.get(0).ssid);

        // Removal, as the offline cities screen confirms it: marked, then cleaned up by the
        // remover thread.
        assertTrue(WimapStoredCity.markDeleted(app, manager.findCity("lecco")));
        manager.deletedKeys.add("lecco");
        manager.startWorker();
        waitFor(() -> manager.worker == null);
        assertNull(manager.findCity("lecco"));
        assertFalse(tileFile.exists());
        assertTrue(OfflineNetworks.getInstance(app)
                .findNetworks("lecco", bounds, ApiWimapFindFilter.FilterKind.NONE).isEmpty());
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
