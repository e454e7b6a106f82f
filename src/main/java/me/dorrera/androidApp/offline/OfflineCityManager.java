/*
 * Runs offline city downloads one at a time as a process-wide singleton. Requests move between
 * three queues: pending, waiting (they need a network and none is available) and failed. startNext
 * takes the head of pending as current and starts its tile download. When the tiles finish,
 * onMapsFinished starts the networks download, and its onFinished records the result, notifies and
 * starts the next request. Each state change is written as a WimapStoredCity record;
 * onConnectionResult rebuilds the queues from those records and moves waiting requests back once
 * connectivity returns. Progress and results go to listeners on the main thread and to one shared
 * system notification.
 */
package me.dorrera.androidApp.offline;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.OfflineCitiesActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.AppContexts;

public final class OfflineCityManager implements OfflineTileManager.ProgressListener,
        OfflineNetworks.Listener, ConnectionCallback {
    /**
     * Age after which a stored city is no longer fresh: 6 hours, which is 21,600,000 ms.
     */
    public static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(6);
    private static final Object lock = new Object();
    private static OfflineCityManager instance;
    /**
     * City ids of records marked deleted. onConnectionResult adds each id once and starts the
     * remover worker at that point.
     */
    public final Set<String> deletedKeys;
    public final Queue<DownloadRequest> failed;
    /**
     * While current is set it is also the head of pending, because startNext peeks without
     * removing. onFinished and the map-failure path remove that head afterwards.
     */
    public final Queue<DownloadRequest> pending;
    public final Queue<DownloadRequest> waiting;
    public final Set<OfflineListener> listeners;
    public final Context appContext;
    public WimapStoredCity currentCity;
    /* package */ Thread worker;
    public DownloadRequest current;
    /* package */ final File offlineDir;
    /**
     * Bound to the main looper, so every listener notifier runs on the main thread.
     */
    private final Handler mainHandler;

    private OfflineCityManager(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        this.appContext = AppContexts.getApplication(context);
        this.mainHandler = new Handler(appContext.getMainLooper());
        this.offlineDir = new File(context.getExternalFilesDir(null), "offline");
        // mkdirs returns true only when the directory had to be created, so stored city stats are
        // reset only when the offline folder did not exist yet.
        if (this.offlineDir.mkdirs()) {
            // reset cities stats.
            WimapStoredCity.resetCities(context);
        }

        // create queues.
        pending = new LinkedList<DownloadRequest>();
        waiting = new LinkedList<DownloadRequest>();
        failed = new LinkedList<DownloadRequest>();

        deletedKeys = Collections.synchronizedSet(new HashSet<String>());
        listeners = Collections.synchronizedSet(new HashSet<OfflineListener>(2));
    }

    /**
     * Creates the singleton lazily under a lock. The context from the first call fixes the
     * application context and the files directory.
     */
    public static OfflineCityManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new OfflineCityManager(context);
            }

            return instance;
        }
    }

    static final boolean isSameCity(String id, WimapStoredCity city) {
        return id.equals(city.cityId);
    }

    public static boolean isFresh(WimapStoredCity city) {
        // For example, timestamp 1,000 stays fresh until now reaches 1,000 + 21,600,000. Records
        // reset to -1 are never fresh.
        return System.currentTimeMillis() < (city.timestamp + EXPIRY_MILLIS);
    }

    public final File getImageFile(Image500px image) {
        if (image == null) {
            return null;
        }

        // Files are named by image id in decimal with a .500 suffix, so id 42 gives 42.500.
        return new File(offlineDir, String.format(Locale.US, "%d.500", image.id));
    }

    public final File getPanoramioFile(PanoramioImage image) {
        if (image == null) {
            return null;
        }

        // Panoramio ids are written in hex, so 255 gives ff.png.
        return new File(offlineDir, String.format(Locale.US, "%x.png", image.imageId));
    }

    /**
     * Runs CityFinder over the store's index and returns whatever it matched, or null when no
     * record had the id.
     */
    public final WimapStoredCity findCity(String cityId) {
        final CityFinder finder = new CityFinder(cityId);

        CacheManager.getInstance(appContext).getStore(WimapStoredCity.class).setIndexFilter(finder).removeLast();
        return finder.found;
    }

    public final void startWorker() {
        // Creates and starts the remover thread only when none exists yet; later calls do nothing.
        if (worker == null) {
            worker = new Thread(new OfflineCityRemover(this));
            worker.start();
        }
    }

    /* Listeners. */
    @Override
    public final synchronized void onProgress(int progress, int max) {
        if (this.current != null) {
            showProgressNotification(this.current.toCity(), progress, max, true);
        }
    }

    /* package */
    final void showProgressNotification(WimapStoredCity city, int progress, int max, boolean ongoing) {
        if (!listeners.isEmpty()) {
            mainHandler.post(new ListenerProgressNotifier(this, city, progress, max, ongoing));
        }

        // notification code.
        final NotificationHelper helper = NotificationHelper.getInstance(appContext);
        final Intent intent = new Intent(helper.context, OfflineCitiesActivity.class);
        final PendingIntent pending = PendingIntent.getActivity(helper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder;
        if (helper.builder == null) {
            builder = new NotificationCompat.Builder(helper.context);
            helper.builder = builder;
        } else {
            builder = helper.builder;
        }
        builder.setOngoing(true);
        final NotificationCompat.Builder chained = builder.setOnlyAlertOnce(true)
                .setContentTitle(helper.context.getString(R.string.notification_offline_title, city.name))
                .setTicker(helper.context.getString(R.string.notification_offline_ticker, city.name));
        chained.setContentIntent(pending);
        chained.setSmallIcon(R.drawable.ic_cloud_download)
                .setColor(ContextCompat.getColor(helper.context, R.color.dorrera_orange));
        if (ongoing) {
            builder.setContentText(helper.context.getString(R.string.notification_offline_maps));
        } else {
            builder.setContentText(helper.context.getString(R.string.notification_offline_networks));
        }

        if (max < 0) {
            builder.setProgress(-1, -1, true);
        } else {
            builder.setProgress(max, progress, false);
        }

        // Uses the same id as the result notification, so the result replaces this progress entry.
        helper.notificationManager.notify(523690, builder.build());
    }

    final void showResultNotification(WimapStoredCity city, boolean success) {
        // notify listeners.
        if (!listeners.isEmpty()) {
            mainHandler.post(new ListenerStateNotifier(this, city, success));
        }

        // notification code.
        final NotificationHelper helper = NotificationHelper.getInstance(appContext);
        final Intent intent = new Intent(helper.context, OfflineCitiesActivity.class);
        final PendingIntent pending = PendingIntent.getActivity(helper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A fresh builder is used here. Clearing helper.builder makes the next progress update
        // build a new one instead of inheriting this result's auto-cancel and texts.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
        helper.builder = null;

        final NotificationCompat.Builder chained = builder
                .setContentTitle(helper.context.getString(success ? R.string.notification_offline_title_success
                                                   : R.string.notification_offline_title_failure))
                .setContentText(helper.context.getString(success ? R.string.notification_offline_message_success
                            : R.string.notification_offline_message_failure, city.name))
                .setTicker(helper.context.getString(success ? R.string.notification_offline_ticker_success
                                                    : R.string.notification_offline_ticker_failure))
                .setOnlyAlertOnce(false);
        chained.setContentIntent(pending);
        chained.setAutoCancel(true);

        if (success) {
            builder.setSmallIcon(R.drawable.ic_cloud_done)
                    .setColor(ContextCompat.getColor(helper.context, R.color.dorrera_orange));
        } else {
            builder.setSmallIcon(R.drawable.ic_cloud_off)
                    .setColor(ContextCompat.getColor(helper.context, R.color.dorrera_red));
        }

        helper.notificationManager.notify(523690, builder.build());
    }

    /**
     * Builds a request from a reverse-geocode result and starts size estimation and preview
     * loading. The request is not queued here.
     */
    public final void enqueueGeocode(final GoogleReverseGeocode result, RequestCallback callback) {
        final DownloadRequest request = new DownloadRequest(appContext, result.placeId, result.address,
                                                            result.bounds, result.location, callback);

        request.prepare();
    }

    @Override
    public final void onConnectionResult(ConnectionManager manager, ConnectionEvent event) {
        if (manager.isConnected()) {
            while (!waiting.isEmpty()) {
                final DownloadRequest request = waiting.remove();
                final Object[] logArgs = {request.cityName};
                pending.add(request);
            }
        } else if (this.current != null && this.current.waitForNetwork) {
            this.current.cancel();
            this.waiting.add(this.current);
            this.failed.remove(this.current);
            this.pending.remove(this.current);
            this.current = null;
            NotificationHelper.getInstance(appContext).cancelWarning();
        }

        final List<WimapStoredCity> list = CacheManager.getInstance(appContext).getStore(WimapStoredCity.class).takeFirst(Integer.MAX_VALUE);
        for (WimapStoredCity stored : list) {
            if (stored.deleted) {
                if (!deletedKeys.contains(stored.cityId)) {
                    final Object[] logArgs = {stored.name};
                    deletedKeys.add(stored.cityId);
                    startWorker();
                }

                continue;
            }

            if (!stored.completed) {
                if (stored.cityId == null) {
                    // An incomplete record must have an id, since the queue lookups and the
                    // rebuilt request depend on it.
                    throw new NullPointerException();
                }

                if (isAbsent(stored.cityId, pending)
                        && isAbsent(stored.cityId, waiting)
                        && isAbsent(stored.cityId, failed)) {

                    final Object[] logArgs = {stored.name};
                    final DownloadRequest request = new DownloadRequest(appContext, stored.cityId,
                                                                        stored.name, stored.bounds,
                                                                        stored.location, null);
                    request.tilesDone = stored.tilesDone;
                    request.downloadedBytes = stored.sizeBytes;
                    request.waitForNetwork = stored.waitForNetwork;
                    request.image = stored.image;

                    if (stored.failed) {
                        failed.add(request);
                    } else {
                        pending.add(request);
                    }
                }
            }
        }

        // notify listeners.
        notifyListeners();
        startNext();
    }

    /**
     * Linear scan by city id; returns true when no request in the queue has that id.
     */
    private static boolean isAbsent(String id, Queue<DownloadRequest> queue) {
        for (DownloadRequest request : queue) {
            if (id.equals(request.cityId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final synchronized void onMapsFinished(boolean success) {
        if (this.current != null) {
            if (success) {
                showProgressNotification(this.current.toCity(), -1, -1, false);

                final DownloadRequest request = this.current;
                final Object[] logArgs = {this == null ? "listener is null" : "listener is not null"};
                if (request.imageTask == null) {
                    final OfflineNetworks networks = OfflineNetworks.getInstance(request.context);
                    final String cityId = request.cityId;
                    final Geobounds bounds = request.bounds;
                    networks.listener = this;
                    final OfflineNetworks.Download download = networks.new Download(cityId, bounds);
                    networks.worker = new Thread(new DownloadTask(download));
                    networks.worker.start();
                    request.imageTask = download;
                }
            } else {
                CacheManager.getInstance(appContext).getStore(WimapStoredCity.class)
                        .insert(WimapStoredCity.fromRequest(this.current, false, true));
                if (!this.pending.isEmpty()) {
                    failed.add(this.pending.remove());
                }

                final WimapStoredCity city = this.current.toCity();
                this.current = null;
                showResultNotification(city, false);

                startNext();
            }
        }
    }

    /* Operations. */
    public final boolean addListener(OfflineListener listener) {
        if (listener == null) {
            return false;
        }
        return listeners.add(listener);
    }

    /**
     * Requires size estimation to have run. It sets the network rule, appends the request to
     * pending, saves a not-completed record, starts a thread that saves the city image and
     * registers for connectivity events. It returns true when this is the only pending request,
     * meaning the queue was empty before. The download itself starts later through startNext, for
     * example from onConnectionResult.
     */
    public final boolean enqueue(boolean waitForNetwork, final DownloadRequest request) {
        if (request == null) {
            throw new NullPointerException();
        }

        if (!request.sizeEstimated) {
            throw new IllegalArgumentException("invalid request. size not estimated");
        }

        AnalyticsTracker2.getInstance(appContext).sendEvent(null, "offline", "enqueue", request.cityName,
                                                           request.totalBytes());

        // enqueue city.
        request.waitForNetwork = waitForNetwork;
        pending.offer(request);
        final boolean result = pending.size() == 1;
        final Thread saver = new Thread(new CityImageSaver(this, request));
        saver.start();

        CacheManager.getInstance(appContext).getStore(WimapStoredCity.class)
                .insert(WimapStoredCity.fromRequest(request, false, false));

        notifyListeners();
        ConnectionManager.getInstance(appContext).register(this);
        return result;
    }

    /**
     * Loops until a request is running or pending is empty. Null entries are dropped, and requests
     * that need the network move to waiting while offline: offline, pending [A needing network, B]
     * gives waiting [A] and current B. The chosen request stays at the head of pending. With
     * nothing running and nothing waiting, the connectivity registration is dropped.
     */
    public final synchronized void startNext() {
        while (current == null && !pending.isEmpty()) {
            // get next item.
            final DownloadRequest peek = pending.peek();
            // null entry.
            if (peek == null) {
                pending.remove();
                continue;
            }

            if (peek.waitForNetwork && !ConnectionManager.getInstance(appContext).isConnected()) {
                waiting.add(pending.remove());
                continue;
            }

            // start downloading the current city.
            this.current = peek;
            // Stores an incomplete record before the tile download starts, so onConnectionResult
            // can rebuild the request from it.
            CacheManager.getInstance(appContext).getStore(WimapStoredCity.class)
                    .insert(WimapStoredCity.fromRequest(this.current, false, false));
            final DownloadRequest request = this.current;
            final OfflineTileManager tileManager = OfflineTileManager.getInstance(request.context);
            final OfflineTileManager.TileDownloader downloader = tileManager.new TileDownloader(request.cityId,
                    request.bounds, tileManager.retina, tileManager.cache, this);
            downloader.start();
            request.task = downloader;
        }

        if (current == null && waiting.isEmpty()) {
            ConnectionManager.getInstance(appContext).unregister((ConnectionManager.Listener) this);
        }
    }

    @Override
    public final void onFinished(boolean success) {
        if (current == null) {
            Logger.e("download finished but missing current network!");
            return;
        }

        // queue maintenance.
        if (success) {
            CacheManager.getInstance(appContext).getStore(WimapStoredCity.class)
                    .insert(WimapStoredCity.fromRequest(this.current, true, false));
        } else {
            CacheManager.getInstance(appContext).getStore(WimapStoredCity.class)
                    .insert(WimapStoredCity.fromRequest(this.current, false, true));
            failed.add(this.current);
        }
        pending.remove();

        // current state.
        final WimapStoredCity city = current.toCity();
        this.current = null;
        // notify listeners.
        showResultNotification(city, success);
        if (success) {
            AnalyticsTracker2.getInstance(appContext).sendEvent(null, "offline",
                                                               "success", city.name, 0);
        }
        // trigger a fetch.
        startNext();
    }

    /**
     * Moves the city's failed request back to pending and starts the next download.
     */
    public final void returnFailedToQueue(WimapStoredCity city) {
        // Moves every failed request with this city id back to the tail of pending.
        for (Iterator<DownloadRequest> it = failed.iterator(); it.hasNext();) {
            final DownloadRequest request = it.next();
            if (request.cityId.equals(city.cityId)) {
                it.remove();
                pending.add(request);
            }
        }
        notifyListeners();
        startNext();
    }

    public final boolean removeListener(OfflineListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public final void onStarted() {
        if (this.current != null) {
            showProgressNotification(this.current.toCity(), -1, -1, false);
        }
    }

    public final void notifyListeners() {
        if (!listeners.isEmpty()) {
            mainHandler.post(new ListenersCompletedNotifier(this));
        }
    }

    @Override
    public final boolean equals(Object other) {
        // Any two instances of this class are equal, and hashCode matches by using the class hash.
        return other != null && this.getClass().equals(other.getClass());
    }

    @Override
    public final int hashCode() {
        return this.getClass().hashCode();
    }

    /* Interfaces. */
    public interface OfflineListener {
        void onFinished(boolean success);
        void onStarted();
        void onStopped();
    }

    /* Interfaces. */
    public interface RequestCallback {
        void onRequestReady(DownloadRequest request);
    }

    /* Type. */
    final class CityFinder implements IndexedFilter {
        final String cityId;
        WimapStoredCity found;

        public CityFinder(String cityId) {
            if (cityId == null) {
                throw new NullPointerException();
            }

            this.cityId = cityId;
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            final WimapStoredCity stored = (WimapStoredCity) item;
            if (cityId.equals(stored.cityId)) {
                found = stored;
            }

            return found != null;
        }
    }

    /* Type. */
    public static final class DownloadRequest {
        public final Geobounds bounds;
        public final String cityName;
        public final Geolocation location;
        public final String cityId;
        final RequestCallback callback;
        final Context context;
        private final Handler handler;
        public boolean waitForNetwork;
        public int tilesDone;
        public boolean sizeEstimated;
        public OfflineTileManager.TileDownloader task;
        public OfflineNetworks.Download imageTask;
        public Image500px image;
        Bitmap preview;
        WimapStoredCity cachedCity;
        long downloadedBytes;
        int tileCount;
        private long estimatedBytes;

        public DownloadRequest(Context context, String id, String name, Geobounds bounds,
                               Geolocation location, RequestCallback callback) {
            if (id == null) {
                throw new NullPointerException();
            }
            if (name == null) {
                throw new NullPointerException();
            }
            if (bounds == null) {
                throw new NullPointerException();
            }

            this.context = context;
            this.handler = new Handler(context.getMainLooper());

            // Stored trimmed, so cityId can differ from the passed id by surrounding whitespace.
            this.cityId = id.trim();
            this.cityName = name;
            this.bounds = bounds;
            this.location = location;

            this.callback = callback;
        }

        public final void prepare() {
            final OfflineTileManager manager = OfflineTileManager.getInstance(context);
            this.tileCount = OfflineTileManager.countTiles(bounds);
            // Estimates 27,648 bytes per tile, multiplied as a long so large counts do not
            // overflow int; 1,000 tiles give 27,648,000 bytes. Preview loading then runs on its
            // own thread.
            this.estimatedBytes = tileCount * 27648L;
            final Object[] logArgs = {this.tileCount, this.estimatedBytes};

            // preview fetch.
            final Thread previewLoader = new Thread(new CityPreviewLoader(this));
            previewLoader.start();
        }

        final void postUpdate() {
            handler.post(new DownloadTaskFinisher(this));
        }

        /**
         * Built once and reused, so the snapshot keeps the progress and timestamp of its first
         * call, and later notifications show that same state.
         */
        public final WimapStoredCity toCity() {
            if (this.cachedCity == null) {
                this.cachedCity = WimapStoredCity.fromRequest(this, false, false);
            }

            return this.cachedCity;
        }

        /**
         * Bytes already downloaded plus the estimate, for example 500,000 + 27,648,000 =
         * 28,148,000.
         */
        public final long totalBytes() {
            return downloadedBytes + estimatedBytes;
        }

        /**
         * Stops whichever of the tile and networks tasks has been started; either may still be
         * null.
         */
        public final void cancel() {
            if (task != null) {
                task.cancel();
            }

            if (imageTask != null) {
                imageTask.stop();
            }
        }
    }
}
