package me.dorrera.androidApp.offline;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.util.ContextUtils;

/**
 * To store information about the tile download progress (singleton)
 *
 */
public final class OfflineTileManager {
    private final static Object lock = new Object();
    private static OfflineTileManager instance;
    /**
     * Tiles requested per batch. The progress file is rewritten only after 25 tile results have
     * come in.
     */
    private static final int PREFETCH_BATCH_SIZE = 25;

    final Context context;
    final TileCache cache;
    final OkHttpClient httpClient;
    final boolean retina;

    /**
     * Constructor: initialize http client with custom timeouts.
     * @param context The current app context
     * @throws NullPointerException
     */
    private OfflineTileManager(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.cache = TileCache.getInstance(context);
        httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
        httpClient.setReadTimeout(1L, TimeUnit.MINUTES);
        httpClient.setWriteTimeout(5L, TimeUnit.SECONDS);
        httpClient.setFollowSslRedirects(true);
        httpClient.setFollowRedirects(true);
        // A density of 2 or more selects the "@2x" tile variant in TileDownloader URLs.
        retina = ContextUtils.getDisplayMetrics(context).density >= 2;
    }

    /**
     * Zoom range shared by countTiles, listTiles and TileDownloader: 13 levels, from 3 to 15.
     */
    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 15;
    // pi rounded to float precision
    private static final double FLOAT_PI = 3.1415927410125732;

    // Simple struct to represent a tile
    public static final class TileKey {
        public final int column;
        public final int row;
        public final int zoom;

        /**
         * Constructor
         * @param column the column of the tile
         * @param row the row of the tile
         * @param zoom the zoom level of the tile
         */
        public TileKey(int column, int row, int zoom) {
            this.column = column;
            this.row = row;
            this.zoom = zoom;
        }

        /**
         * Value equality lets List.removeAll in OfflineCityRemover match tiles built in different
         * lists.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof TileKey) {
                TileKey t = (TileKey)o;
                return column == t.column && row == t.row && zoom == t.zoom;
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            return column ^ row ^ zoom;
        }
    }

    /**
     * Interface for ProgressListener
     */
    interface ProgressListener {
        /**
         * Called when the download progress changes
         * @param done the number of downloaded tiles
         * @param total the total number of tiles
         */
        void onProgress(int done, int total);

        /**
         * Called when the map download ends
         * @param success flag true if the download was successful
         */
        void onMapsFinished(boolean success);
    }

    /**
     * Count the tiles of the selected bounds for each zoom from MIN_ZOOM to MAX_ZOOM
     * @param bounds the territory limits
     * @return the number of tiles
     */
    public static int countTiles(Geobounds bounds) {
        double north = bounds.northeast.latitude;
        double east = bounds.northeast.longitude;
        double south = bounds.southwest.latitude;
        double west = bounds.southwest.longitude;
        int count = 0;
        for (int z = MIN_ZOOM; z <= MAX_ZOOM; z++) {
            int f = Double.valueOf(Math.pow(2, z)).intValue();

            int i0, i1, j0, j1;

            // Column is floor((180 + lon) / 360 * 2^z). At zoom 3, longitude 0 gives column 4 of
            // 0..7.
            i0 = Double.valueOf(Math.floor((180 + west) / 360 * f)).intValue();
            i1 = Double.valueOf(Math.floor((180 + east) / 360 * f)).intValue();

            // Mercator row, growing southward, so north gives j0 and south gives j1. At zoom 3,
            // latitude 0 gives row 4.
            j0 = Double.valueOf(Math.floor((1 - Math.log(Math.tan(FLOAT_PI * north / 180) +
                    1 / Math.cos(FLOAT_PI * north / 180)) / FLOAT_PI) / 2 * f)).intValue();
            j1 = Double.valueOf(Math.floor((1 - Math.log(Math.tan(FLOAT_PI * south / 180) +
                    1 / Math.cos(FLOAT_PI * south / 180)) / FLOAT_PI) / 2 * f)).intValue();

            // If east is below west or north below south, the loops add nothing at that zoom.
            for (int ix = i0; ix <= i1; ix++) {
                for (int iy = j0; iy <= j1; iy++) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * List the children tiles of the selected bounds for each zoom
     * @param bounds the territory limits
     * @param lo the low limit of zoom
     * @param hi the high limit of zoom
     * @return the list of tiles
     */
    static List<TileKey> listTiles(Geobounds bounds, int lo, int hi) {
        double north = bounds.northeast.latitude;
        double east = bounds.northeast.longitude;
        double south = bounds.southwest.latitude;
        double west = bounds.southwest.longitude;
        List<TileKey> children = new ArrayList<>();
        // Tiles are ordered by zoom, then column, then row. The same bounds always give the same
        // order, and ProgressFileLoader relies on this to resume by index.
        for (int z = lo; z <= hi; z++) {
            int f = Double.valueOf(Math.pow(2, z)).intValue();

            int i0, i1, j0, j1;

            i0 = Double.valueOf(Math.floor((180 + west) / 360 * f)).intValue();
            i1 = Double.valueOf(Math.floor((180 + east) / 360 * f)).intValue();

            j0 = Double.valueOf(Math.floor((1 - Math.log(Math.tan(FLOAT_PI * north / 180) +
                    1 / Math.cos(FLOAT_PI * north / 180)) / FLOAT_PI) / 2 * f)).intValue();
            j1 = Double.valueOf(Math.floor((1 - Math.log(Math.tan(FLOAT_PI * south / 180) +
                    1 / Math.cos(FLOAT_PI * south / 180)) / FLOAT_PI) / 2 * f)).intValue();


            for (int ix = i0; ix <= i1; ix++) {
                for (int iy = j0; iy <= j1; iy++) {
                    children.add(new TileKey(ix, iy, z));
                }
            }
        }
        return children;
    }

    /**
     * Get an instance of this class
     * @param context the current app context
     * @return an instance of this class
     */
    public static OfflineTileManager getInstance(Context context) {
        // The context of the first call is kept; later contexts are ignored once the instance
        // exists.
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized(lock) {
            if (instance == null) {
                instance = new OfflineTileManager(context);
            }
        }
        return instance;
    }

    /**
     * Find the download progress file of a city
     * @param key the key of the city
     * @return the progress file
     */
    final File progressFile(String key) {
        // The file holds the number of downloaded tiles as decimal text.
        File dir = OfflineCityManager.getInstance(context).offlineDir;
        return new File(dir, key + ".progress");
    }

    /**
     * Downloads the map tiles of a city in batches and keeps track of the progress
     */
    public final class TileDownloader implements Callback {
        final OfflineTileManager tileManager = OfflineTileManager.this;
        public final String key;
        public final Geobounds bounds;
        public final int minZoom;
        public final int maxZoom;
        public final String format;
        public int total;
        public int downloaded;
        List<TileKey> pending;
        int failed;
        private int batchCount;
        private String mapId;
        private boolean retina;
        private TileCache cache;
        private ProgressListener listener;

        /**
         * Constructor
         * @param key the key of the city
         * @param bounds the limits of the territory
         * @param retina if it is a display with high resolution
         * @param cache the place where the tiles will be stored
         * @param listener the listener of the download progress
         * @throws NullPointerException
         */
        TileDownloader(String key, Geobounds bounds, boolean retina, TileCache cache,
                       ProgressListener listener) {
            if (listener == null) {
                throw new NullPointerException();
            }
            this.key = key;
            this.mapId = "YOUR_MAPBOX_MAP_ID";
            this.retina = retina;
            this.cache = cache;
            this.bounds = bounds;
            this.minZoom = MIN_ZOOM;
            this.maxZoom = MAX_ZOOM;
            this.format = "png";
            this.listener = listener;
        }

        /**
         * Try to fetch the pending tiles
         */
        public final synchronized void start() {
            // Progress is loaded on a new thread, which then starts the first batch. This does
            // nothing once cancel or finish has cleared the listener.
            if (listener != null) {
                new Thread(new ProgressFileLoader(this)).start();
            }
        }

        /**
         * Cancel the download. Listeners will not be notified
         */
        public final synchronized void cancel() {
            // With the listener cleared, no progress or finish callbacks are made and later start
            // calls do nothing.
            listener = null;
            new Thread(new PrefetchTask(this)).start();
        }

        /**
         * To call when another batch has to be started
         */
        public final synchronized void downloadBatch() {
            // Handles at most the first 25 entries of pending. Tiles already in the cache go
            // straight to saveTile without a request, so they still count toward the batch.
            batchCount = 0;
            int i = 0;
            for (TileKey tile : pending) {
                if (++i > PREFETCH_BATCH_SIZE) {
                    return;
                }
                if (!(cache.ensureDirectory() && cache.tileFile(tile.column, tile.row, tile.zoom).exists())) {
                    String imageExtension = retina ? "@2x" : "";
                    String uriString = String.format(Locale.US, "%s/%s/%d/%d/%d%s.%s?access_token=%s",
                            "https://a.tiles.mapbox.com/v4", mapId, tile.zoom, tile.column, tile.row,
                            imageExtension, format, "YOUR_MAPBOX_ACCESS_TOKEN");
                    // In runs and tests the system property "dorrera.server.url" names a local
                    // server that stands in for the tile host, as in Request.
                    String localServer = System.getProperty("dorrera.server.url");
                    if (localServer != null) {
                        uriString = localServer + "/" + uriString.substring(uriString.indexOf("://") + 3);
                    }
                    Request request = new Request.Builder()
                            .url(uriString)
                            // the tile travels with the request as its tag
                            .tag(tile)
                            .method("GET", null)
                            .header("User-Agent", "Mapbox Android SDK/0.5.0")
                            .build();
                    httpClient.newCall(request).enqueue(this);
                } else {
                    saveTile(tile, null);
                }
            }
        }

        /**
         * Called when a tile request fails
         * @param request the request of the tile
         * @param e the failure
         */
        @Override
        public final void onFailure(Request request, IOException e) {
            // A failure counts in failed and is not reported to the listener as progress.
            Logger.e(e, "map download tile failed with exception");
            skipTile((TileKey) request.tag());
        }

        /**
         * Store the downloaded tile, or skip it on a bad response code
         * @param response the response of the HTTP call
         * @throws IOException
         */
        @Override
        public final void onResponse(Response response) throws IOException {
            // Only response code 200 stores the body. Any other value counts as a failure,
            // just like an exception.
            if (response.code() == 200) {
                TileKey tile = (TileKey) response.request().tag();
                byte[] data = response.body().bytes();
                saveTile(tile, data);
            } else {
                String message = "map download tile bad response code " + response.code();
                Logger.e(new Exception(message), message);
                response.body().close();
                skipTile((TileKey) response.request().tag());
            }
        }

        /**
         * Count a tile that could not be downloaded
         * @param tile
         */
        private synchronized void skipTile(TileKey tile) {
            // Still goes through notifyProgress so the failed tile counts toward completing the
            // batch. The counters change under the downloader's lock: the tile answers arrive on
            // several threads at once.
            failed++;
            notifyProgress(false);
        }

        /**
         * Store the tiles
         * @param tile
         * @param data
         */
        private synchronized void saveTile(TileKey tile, byte[] data) {
            if (data != null) {
                cache.storeTile(tile.column, tile.row, tile.zoom, data);
            }
            downloaded++;
            notifyProgress(true);
        }

        /**
         * Update and store the progress status
         * @param incrementProgress whether the listener gets the new progress
         */
        private synchronized void notifyProgress(boolean incrementProgress) {
            // Every tile result, saved or failed, counts toward the batch. After 25 results, any
            // failure ends the whole download with false. Otherwise the downloaded count is saved,
            // and the download either finishes (25 or fewer pending) or drops the first 25 pending
            // tiles and starts the next batch. A last batch shorter than 25 ends once every tile
            // has a result, with false if any failed. With 60 tiles the batches are 25, 25 and 10,
            // and the file ends at 50.
            batchCount++;
            if (listener != null && incrementProgress) {
                listener.onProgress(downloaded, total);
            }
            if (batchCount >= PREFETCH_BATCH_SIZE) {
                if (failed > 0) {
                    finish(false);
                } else {
                    // Store the updated progress in the progress file
                    String indexString = String.valueOf(downloaded);
                    File progressFile = progressFile(key);
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter(progressFile));
                        writer.write(indexString, 0, indexString.length());
                    } catch(IOException e) {
                        Logger.e(e, "error writing download progress to file");
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                // Nothing
                            }
                        }
                    }
                    if (PREFETCH_BATCH_SIZE >= pending.size() ){
                        finish(true);
                    } else if (batchCount == PREFETCH_BATCH_SIZE) {
                        pending = pending.subList(PREFETCH_BATCH_SIZE, pending.size());
                        downloadBatch();
                    }
                }
            } else if (downloaded + failed >= total) {
                finish(failed == 0);
            }
        }

        /**
         * Finish the download
         * @param success a bool to check if the downloading was successful
         */
        private void finish(boolean success) {
            // Clearing the listener makes onFinished fire at most once and silences any later
            // progress.
            if (listener != null) {
                listener.onMapsFinished(success);
                listener = null;
            }
        }
    }
}
