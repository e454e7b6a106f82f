/*
 * Shows a photo of the city around the device's last stored location, with the city name, as a
 * section of the network list. Attachment and each Wi-Fi scan call startFetch, which applies a
 * failure backoff and refresh intervals and then starts an ImageFetchThread. That thread resolves
 * the city name from cached or fetched geocodes, picks or downloads a nearby photo into a cache
 * directory, and writes cityName, pendingImage and the timing fields shared with the main code.
 * postUpdate then asks the owner to refresh, and bindViewHolder loads the saved file with Picasso
 * and animates the shadow in. startFetch ignores calls while loading is set, and the thread clears
 * that flag when it finishes or gives up.
 */
package me.dorrera.androidApp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.details.CityInfoHolder;
import me.dorrera.androidApp.requests.Api500pxPhotosSearch;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.ApiReverseGeocode;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.util.ContextUtils;

/**
 * The class listens to scans only between onViewAttached and onViewDetached, so scan-driven
 * refetches happen only while the view is attached.
 */
public final class WifiCityImageHolder extends NetworkListAdapter.Section implements ScanListener {

    /**
     * This is the shortest gap between two successful fetches; startFetch does nothing sooner.
     */
    private static final long minRefreshNanos = TimeUnit.MINUTES.toNanos(5);

    /**
     * Once this long has passed since the last successful fetch, network requests are allowed even
     * if the device has not moved.
     */
    private static final long maxRefreshNanos = TimeUnit.MINUTES.toNanos(20);

    /**
     * This is the extra wait per counted failure, so the wait is failureCount × 8 s after
     * lastAttemptNanos (3 failures → 24 s).
     */
    private static final long backoffStepNanos = TimeUnit.SECONDS.toNanos(8L);

    /**
     * A stored location older than this clears the section through resetState(false) instead of
     * being used.
     */
    private static final long cacheMaxAgeMillis = TimeUnit.DAYS.toMillis(1);

    private final View rootView;

    private final ImageView imageView;

    private final View shadowView;

    /**
     * Downloaded photos are stored here, one file per photo id; trimImageCache keeps its size
     * bounded.
     */
    private final File imagesDir;

    private final FirebaseRemoteConfig remoteConfig;

    /**
     * Set by onFetchDone after a photo is ready; startFetch compares it with the two refresh
     * intervals.
     */
    private long lastFetchNanos;

    /**
     * Set only by resetState(true), that is, after a failed lookup; it is the base of the backoff
     * wait.
     */
    private long lastAttemptNanos;

    private int failureCount;

    /**
     * True while a fetch thread may still be working; startFetch returns early while it is set.
     */
    private boolean loading;

    /**
     * Set by the Picasso success callback; downloadRandomPhoto reads it so that an image already
     * on screen is not replaced.
     */
    private boolean imageLoaded;

    /**
     * This is the location of the last started fetch; a move of more than 2000 GeoMath.distance
     * units from it forces network requests.
     */
    private Geolocation lastGeolocation;

    private String cityName;

    /**
     * This is the photo whose saved file bindViewHolder displays; it is null until a fetch picks
     * one.
     */
    private Image500px pendingImage;

    public WifiCityImageHolder(NetworkListAdapter owner, FirebaseRemoteConfig remoteConfig) {
        super(owner, 0);
        this.remoteConfig = remoteConfig;

        rootView = owner.inflater.inflate(R.layout.list_wm_image_background, null, false);
        imageView = (ImageView) rootView.findViewById(R.id.list_wifi_city_image);
        shadowView = rootView.findViewById(R.id.list_wifi_city_shadow);
        // The pivot is fixed so that the scaleY animation in bindViewHolder grows the shadow from
        // that point.
        shadowView.setPivotY(ContextUtils.dpToPx(owner.context, 120));

        // Long.MIN_VALUE, plus a few minutes, stays far below typical nanoTime readings, so the
        // first time checks in startFetch pass.
        lastFetchNanos = Long.MIN_VALUE;
        lastAttemptNanos = Long.MIN_VALUE;

        imagesDir = new File(owner.context.getCacheDir(), "city_500px");
    }

    /**
     * Puts the card in its empty state: it drops the city text, cancels any Picasso load still
     * going into imageView and fades the shadow out.
     */
    private void clearViewHolder(CityInfoHolder viewHolder) {
        viewHolder.setCity(null);
        Picasso.with(owner.context).cancelRequest(imageView);
        imageView.setImageDrawable(null);

        if (shadowView.getVisibility() == View.VISIBLE) {
            // The fade runs only if the shadow is shown; if it is cancelled, the shadow keeps its
            // visibility instead of being set to GONE.
            ViewCompat.animate(shadowView)
                    .alpha(0.0F)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        // Set once onAnimationCancel has run; after that onAnimationEnd no longer
                        // hides the shadow.
                        private boolean cancelled;

                        @Override
                        public void onAnimationEnd(View view) {
                            if (!cancelled) {
                                shadowView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            cancelled = true;
                        }
                    });
        }
    }

    /**
     * Returns to the no-city state and posts a refresh. With applyBackoff, it counts a failure:
     * the count wraps modulo 60, so a 60th consecutive failure (59 → 0) removes the wait entirely.
     */
    private void resetState(boolean applyBackoff) {
        lastGeolocation = null;
        cityName = null;
        pendingImage = null;
        imageLoaded = false;
        if (applyBackoff) {
            failureCount = (failureCount + 1) % 60;
            lastAttemptNanos = System.nanoTime();
        }
        loading = false;

        postUpdate();
    }

    /**
     * Every branch that does not start a thread resets loading at once; otherwise the thread is
     * responsible for clearing it.
     */
    private void startFetch() {
        if (loading) return;

        loading = true;

        long now = System.nanoTime();

        // Backoff check: with failureCount 0 the wait is zero, so only the refresh interval
        // applies.
        if (now > lastAttemptNanos + (backoffStepNanos * failureCount)) {
            if (now > lastFetchNanos + minRefreshNanos) {
                StoredLocation cached = LocationTracker.getStoredLocation();
                if (cached != null && cached.geolocation != null) {
                    // The stored location's time is compared with wall-clock time, unlike the
                    // nanoTime fields.
                    if(System.currentTimeMillis() < cached.time + cacheMaxAgeMillis) {
                        Geolocation g = cached.geolocation;

                        double distance = 0.0;
                        boolean useCache;
                        // Short-circuit evaluation means distance is computed only when the other
                        // two conditions are false, so the distance check below is true only for
                        // an actual move of over 2000.
                        if(now > lastFetchNanos + maxRefreshNanos
                                || lastGeolocation == null
                                || ((distance = GeoMath.distance(lastGeolocation, g)) > 2000)
                                ) {

                            // After a large move, the old city and photo are cleared and redrawn
                            // right away so they are not shown for the new place.
                            if(distance > 2000) {
                                cityName = null;
                                pendingImage = null;
                                postUpdate();
                            }

                            useCache = false;
                        } else {
                            useCache = true;
                        }

                        // This is recorded before the thread starts, so the next call measures the
                        // move from this location.
                        lastGeolocation = g;

                        // a recent fetch close by only reads the caches, without network requests
                        new ImageFetchThread(g, !useCache).start();
                    } else {
                        resetState(false);
                    }
                } else {
                    loading = false;
                }

            } else {
                loading = false;
            }
        } else {
            loading = false;
        }
    }

    private void postUpdate() {
        // refresh runs on the owner's handler rather than on the fetch thread that often calls
        // this.
        owner.handler.post(this::refresh);
    }

    @Override
    public final NetworkListAdapter.SectionHolder createViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(owner.context)
                .inflate(R.layout.list_wm_image, viewGroup, false);
        CityInfoHolder viewHolder = new CityInfoHolder(v, this);
        // This is posted to itemView so that it runs after layout, when getWidth and getHeight
        // have values; if either sum is zero, it logs and leaves the background unset.
        viewHolder.itemView.post(() -> {
            Bitmap og = BitmapFactory.decodeResource(owner.context.getResources(), R.drawable.wifi_manager_header_placeholder);

            Rect margin = getMargin();

            int expectedWidth = viewHolder.itemView.getWidth() + margin.left + margin.right;
            int expectedHeight = viewHolder.itemView.getHeight() + margin.top + margin.bottom;

            if(expectedWidth == 0 || expectedHeight == 0) {
                Logger.e("error creating background placeholder: size is 0");
                return;
            }

            // The placeholder is scaled to the full width including the side margins, then shifted
            // so its bottom meets the item view's bottom. Example: an expected width of 1080 with
            // a 540-wide placeholder gives scale 2; a 300-high placeholder becomes 600, and with
            // an item height of 400 the shift is −200.
            float scale = (float) expectedWidth / og.getWidth();

            float shift = viewHolder.itemView.getHeight() - (og.getHeight() * scale);

            Bitmap bitmap = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, shift);

            canvas.drawBitmap(og, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));

            // The decoded placeholder is freed once it has been drawn into the new bitmap.
            og.recycle();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                imageView.setBackgroundDrawable(new BitmapDrawable(viewHolder.itemView.getResources(), bitmap));
            } else {
                imageView.setBackground(new BitmapDrawable(viewHolder.itemView.getResources(), bitmap));
            }

            // A refresh is posted so the new background is shown.
            postUpdate();
        });
        return viewHolder;
    }

    @Override
    public final void onAttached() {
        // This forces bindViewHolder's load to count as new, so the shadow animates in again after
        // reattachment.
        imageLoaded = false;
        startFetch();
        markVisible();
    }

    @Override
    public final void bindViewHolder(NetworkListAdapter.SectionHolder viewHolderBase) {
        CityInfoHolder viewHolder = (CityInfoHolder) viewHolderBase;

        boolean noImage = true;
        // An image is shown only when a city name is known and the chosen photo's file is on disk;
        // every other case falls through to clearViewHolder.
        if (!TextUtils.isEmpty(cityName) && pendingImage != null) {

            File file = getImageFile(pendingImage);

            if (file.isFile()) {
                noImage = false;
                Picasso.with(owner.context)
                        .load(file)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The shadow is shown only after the image has actually loaded; if
                                // it was hidden, it starts from zero alpha and height so it
                                // animates in.
                                imageLoaded = true;
                                viewHolder.setCity(cityName);

                                if (shadowView.getVisibility() != View.VISIBLE) {
                                    shadowView.setAlpha(0);
                                    shadowView.setScaleY(0);
                                    shadowView.setVisibility(View.VISIBLE);
                                }


                                shadowView.animate()
                                        .setInterpolator(new DecelerateInterpolator())
                                        .scaleY(1)
                                        .alpha(1);
                            }

                            @Override
                            public void onError() {
                                clearViewHolder(viewHolder);
                            }
                        });
            }
        }

        if (noImage) {
            clearViewHolder(viewHolder);
        }
    }

    @Override
    public final void onScanResults(ConnectionManager connectionManager, List<AccessPoint> scanResults) {
        // Each scan result may trigger a fetch; the checks in startFetch limit how often one
        // actually starts.
        startFetch();
    }

    @Override
    public final void onViewAttached(NetworkListAdapter.SectionHolder holder) {
        super.onViewAttached(holder);
        ConnectionManager.getInstance(owner.context).addListener(this);
    }

    @Override
    public final View createHeaderView() {
        return rootView;
    }

    @Override
    public final void onViewDetached(NetworkListAdapter.SectionHolder holder) {
        super.onViewDetached(holder);
        ConnectionManager.getInstance(owner.context).removeListener((ConnectionManager.ConnectionChangeListener) this);
    }

    /**
     * Runs the whole lookup off the main thread; the calls to RequestManager.enqueue return their
     * ApiResult, which is read in place, so each step waits for the one before it.
     */
    private final class ImageFetchThread extends Thread {

        private final Geolocation location;

        private final boolean allowNetwork;

        private ImageFetchThread(Geolocation location, boolean allowNetwork) {
            this.location = location;
            this.allowNetwork = allowNetwork;
        }

        /**
         * Photos are chosen from cached photos inside an 8000 GeoMath bounding box around the
         * location. A network search is also sent when allowed, but its result is used only when
         * no cached photo matched; otherwise it just passes forceRefresh.
         */
        private void searchCachedPhotos() {
            CacheManager cm = CacheManager.getInstance(owner.context);
            List<Image500px> photos = (List<Image500px>) cm.getStore(Image500px.class).takeFirst(Integer.MAX_VALUE);

            Geobounds box = GeoMath.boundingBox(location, 8000);

            List<Image500px> nearby = new ArrayList<>(32);

            for (Image500px image : photos) {
                if (box.containsPoint(image.location)) {
                    nearby.add(image);
                }
            }

            boolean found = !nearby.isEmpty();

            if (found) {
                downloadRandomPhoto(nearby);
            }

            if (allowNetwork) {
                Request search = new Api500pxPhotosSearch(location).setForceRefresh(found);

                ApiResult result = RequestManager.getInstance().enqueue(search);

                if (!found) {
                    if (result.disconnected) {
                        loading = false;
                    } else if (result.success) {
                        List<Image500px> data = (List<Image500px>) result.getData();

                        if (!data.isEmpty()) {
                            downloadRandomPhoto(data);
                        } else {
                            // An empty search result counts as a failure and starts the backoff.
                            resetState(true);
                        }
                    } else {
                        resetState(true);
                    }
                }
            } else if(!found) {
                loading = false;
            }
        }

        @Override
        public void run() {
            // The thread starts from every cached reverse geocode and picks the one with the
            // smallest area containing the location.
            List<GoogleReverseGeocode> geocodes = (List<GoogleReverseGeocode>) CacheManager.getInstance(owner.context)
                    .getStore(GoogleReverseGeocode.class)
                    .takeFirst(Integer.MAX_VALUE);

            GoogleReverseGeocode geocode = null;

            // pick the smallest cached area that contains the location
            for (GoogleReverseGeocode g : geocodes) {
                Geobounds b = g.bounds;

                if (b != null) {
                    if (b.containsPoint(location)) {
                        if (geocode != null) {
                            // Size is measured by the corner-to-corner distance of the bounds:
                            // with diagonals of 5000 and 1200 that both contain the point, the
                            // 1200 one wins.
                            double distBest = GeoMath.distance(geocode.bounds.northeast, geocode.bounds.southwest);
                            double distCurrent = GeoMath.distance(b.northeast, b.southwest);

                            if (distCurrent < distBest) {
                                geocode = g;
                            }
                        } else {
                            geocode = g;
                        }
                    }
                }
            }

            if (geocode != null) {
                applyGeocode(geocode);
            }


            //geocode network request
            boolean found = geocode != null;

            if(allowNetwork) {
                // As in searchCachedPhotos, the network result is used only when the cache found
                // nothing; with no network, a geocode that is missing from the cache ends the
                // fetch without counting a failure.
                Request geocodeRequest = new ApiGoogleMapsReverseGeocode(location, 1, false).setForceRefresh(found);
                ApiResult result = RequestManager.getInstance().enqueue(geocodeRequest);

                if (!found) {
                    if (result.disconnected) {
                        loading = false;
                    } else if (result.success) {
                        GoogleReverseGeocode g = (GoogleReverseGeocode) result.getData();
                        if (g != null && g.bounds != null) {
                            applyGeocode(g);
                        } else {
                            // The service's own reverse geocoder is the fallback when the maps
                            // result is missing, has no bounds, or fails.
                            reverseGeocodeDorrera(location);
                        }
                    } else {
                        reverseGeocodeDorrera(location);
                    }
                }
            } else if(!found) {
                loading = false;
            }
        }

        private void reverseGeocodeDorrera(Geolocation location) {
            ApiReverseGeocode request = new ApiReverseGeocode(location);
            ApiResult result = RequestManager.getInstance().enqueue(request);

            // Being disconnected ends the fetch quietly; other failures count toward backoff
            // through resetState(true).
            if(result.disconnected) {
                loading = false;
            } else if(result.success) {
                DorreraGeocode data = (DorreraGeocode) result.getData();

                if(data != null) {
                    cityName = data.city;
                    searchCachedPhotos();
                } else {
                    resetState(true);
                }
            } else {
                resetState(true);
            }
        }

        private void applyGeocode(GoogleReverseGeocode geocode) {
            cityName = geocode.address;
            searchCachedPhotos();
        }

        /**
         * The disk cache is trimmed once a photo is chosen, and the fetch is marked done, which
         * also posts a redraw.
         */
        private void onImageReady(Image500px image) {
            pendingImage = image;
            trimImageCache(imagesDir);
            onFetchDone(true);
        }

        /**
         * A finished fetch resets the backoff and starts the refresh intervals; with complete
         * false, the view is not redrawn because the shown image stays.
         */
        private void onFetchDone(boolean complete) {
            lastFetchNanos = System.nanoTime();
            failureCount = 0;
            loading = false;

            if(complete) {
                postUpdate();
            }
        }

        /**
         * Skips ids listed in the remote config value as decimal numbers separated by commas.
         * Spaces around an id are trimmed; other entries that Long.parseLong rejects are logged and
         * skipped.
         */
        private void downloadRandomPhoto(List<Image500px> data) {
            // The photos are split into those already saved and those not, after leaving out the
            // removal ids. A random saved photo is shown at once if nothing is loaded yet; then,
            // when nothing is saved or the device is connected, the first unsaved photo is
            // downloaded.
            int size = data.size();

            Set<Long> autosuggestRemoveIds;
            {
                final String removalRequested = remoteConfig.getString("image_500px_removal_requested");

                if (!TextUtils.isEmpty(removalRequested)) {
                    String[] split = removalRequested.split(",");

                    autosuggestRemoveIds = new HashSet<>(split.length);


                    for (String id : split) {
                        try {
                            long parsed = Long.parseLong(id.trim());

                            autosuggestRemoveIds.add(parsed);
                        } catch (NumberFormatException nfe) {
                            Logger.e(nfe, "error parsing id from firebase " + id);
                        }
                    }
                } else {
                    autosuggestRemoveIds = Collections.emptySet();
                }
            }

            List<Image500px> onDisk = new ArrayList<>(size);
            List<Image500px> notOnDisk = new ArrayList<>(size);

            for (Image500px image : data) {
                if (!autosuggestRemoveIds.contains(image.id)) {
                    File file = getImageFile(image);

                    if (file.exists()) {
                        onDisk.add(image);
                    } else {
                        notOnDisk.add(image);
                    }
                }
            }

            int onDiskSize = onDisk.size();

            boolean fetchCached = !imageLoaded && onDiskSize > 0;

            if (fetchCached) {
                onImageReady(onDisk.get(new Random().nextInt(onDiskSize)));
            }

            boolean hasNetwork = ConnectionManager.getInstance(owner.context).isConnected();
            if ((onDiskSize <= 0 || hasNetwork) && !notOnDisk.isEmpty()) {
                //nothing cached or connected: download the first photo not yet on disk
                Image500px target = notOnDisk.get(0);

                // When a saved photo was already shown in this call, the download only adds a file
                // for later picks and changes no state.
                boolean fetchNew = !fetchCached;

                boolean success = false;

                FileOutputStream outputStream = null;
                try {
                    final String url = target.url;

                    Bitmap bitmap = Picasso.with(owner.context).load(url).get();

                    float origWidth = bitmap.getWidth();
                    float origHeight = bitmap.getHeight();

                    final float newWidth = Math.min(origWidth, ContextUtils.getDisplayMetrics(owner.context).widthPixels);
                    // The target size is never larger than the source; newWidth is limited to the
                    // display width.
                    final float newHeight = Math.min(origHeight, CityInfoHolder.scaleByHalfWidth(newWidth));

                    if (newWidth > 0 && newHeight > 0) {
                        // Comparing the aspect ratios by cross-multiplication decides the crop.
                        // Example: a 2000×1000 source to 1080×400 gives 800000 < 1080000, so the
                        // image is scaled by width (0.54 → 1080×540) and dy = (400 − 540)/2 = −70
                        // centers it vertically.
                        boolean hasWiderImage = (origWidth * newHeight) > (newWidth * origHeight);

                        Matrix m = new Matrix();

                        float scale;
                        float dx = 0, dy = 0;

                        if (hasWiderImage) {

                            scale = newHeight / origHeight;

                            dx = (newWidth - origWidth * scale) * 0.5f;

                        } else {

                            scale = newWidth / origWidth;

                            dy = (newHeight - origHeight * scale) * 0.5f;

                        }

                        m.postScale(scale, scale);
                        m.postTranslate(Math.round(dx), Math.round(dy));

                        Bitmap transformed = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(transformed);

                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);

                        canvas.save();
                        // This adds a 15% zoom about the center: x = w/2 maps to 1.15·w/2 − 0.08w
                        // = 0.495w, so each edge loses about 7.5%.
                        canvas.translate(-newWidth * 0.08f, -newHeight * 0.08f);
                        canvas.scale(1.15f, 1.15f);
                        canvas.drawBitmap(bitmap, m, paint);
                        canvas.restore();

                        bitmap.recycle();

                        bitmap = transformed;
                    } else {
                        bitmap = null;
                    }

                    if (bitmap != null) {

                        final File file = getImageFile(target);

                        outputStream = new FileOutputStream(file);

                        // The file is written as JPEG at quality 82; success stays false if
                        // compression fails or an IOException occurs.
                        success = bitmap.compress(Bitmap.CompressFormat.JPEG, 82, outputStream);
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    Logger.e(e, "error fetching wifi manager image");
                } finally {
                    if (outputStream != null) try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.e("error closing file output stream");
                    }
                }

                if (fetchNew) {
                    if (success) {
                        // If an image is already displayed, the fetch only records its time,
                        // without replacing the image.
                        if (imageLoaded) {
                            onFetchDone(false);
                        } else {
                            onImageReady(target);
                        }
                    } else {
                        loading = false;
                    }
                }
            } else if(!fetchCached) {
                loading = false;
            }
        }

    }

    // keeps the 29 most recently modified images
    private static void trimImageCache(File imagesDir) {
        File[] children;
        if ((children = imagesDir.listFiles()) != null) {
            if (children.length >= 30) {
                // The comparator is negated, so the newest files come first and the oldest are
                // deleted from index 29 on (35 files → 6 deleted).
                Arrays.sort(children, (lhs, rhs) -> {
                    long lhsModified = lhs.lastModified();
                    long rhsModified = rhs.lastModified();

                    //noinspection UseCompareMethod
                    return -(lhsModified < rhsModified ? -1 : lhsModified == rhsModified ? 0 : 1);
                });

                for (int i = 29; i < children.length; i++) {
                    children[i].delete();
                }
            }
        }
    }

    public final File getImageFile(Image500px image) {
        // The directory is created on demand; mkdirs returns false when it already exists, so the
        // error is logged only if it is also not a directory.
        if(!imagesDir.mkdirs() && !imagesDir.isDirectory()) {
            Logger.e("error creating images directory");
        }
        // The file name is the photo id in lowercase hex (id 255 → "ff"); Locale.US keeps the
        // digits ASCII.
        return new File(imagesDir, String.format(Locale.US, "%x", image.id));
    }

    @Override
    public final Rect getMargin() {
        // The bottom margin is 40 dp; the side margins are 64 dp on tablets and 8 dp otherwise,
        // and createViewHolder includes them in the placeholder size.
        int bottom = (int) ContextUtils.dpToPx(owner.context, 40);

        if(ContextUtils.isTablet(owner.context)) {
            int horiz = (int) ContextUtils.dpToPx(owner.context, 64);
            return new Rect(horiz, 0, horiz, bottom);
        } else {
            int horiz = (int) ContextUtils.dpToPx(owner.context, 8);
            return new Rect(horiz, 0, horiz, bottom);
        }
    }

    @Override
    public final Rect getOffsets() {
        int horiz = (int) ContextUtils.dpToPx(owner.context, 8);
        // The bottom offset is negative, −6 dp.
        int bottom = (int) ContextUtils.dpToPx(owner.context, -6);
        return new Rect(horiz, 0, horiz, bottom);
    }

    @Override
    public final float getWidthRatio() {
        return 1 / 3f;
    }

    public final void refresh2() {
        notifyOwner(0);
    }

    public final void notifyImageChanged() {
        // The owner is notified only when a photo has been chosen, and that photo is passed along.
        if(pendingImage != null) {
            notifyOwner(1, pendingImage);
        }
    }

}
