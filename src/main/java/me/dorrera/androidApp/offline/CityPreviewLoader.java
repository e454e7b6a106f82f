/*
 * Runs before a city download starts, filling the shared DownloadRequest with a size estimate and
 * a preview picture. It first asks the server for a tile count and density. Only if that succeeds
 * does it search 500px photos near the center of the bounds, drop any ids listed in Remote Config,
 * and pick one of the first five. That photo is fetched, cropped and scaled into a display-wide
 * 16:9 bitmap. Every path ends with task.postUpdate(), whether or not the requests succeeded.
 */
package me.dorrera.androidApp.offline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.Api500pxPhotosSearch;
import me.dorrera.androidApp.requests.ApiWimapFindCount;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.WimapCount;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.util.ContextUtils;

/**
 * Load the city preview before starting to download the city
 */
final class CityPreviewLoader implements Runnable {
    private final OfflineCityManager.DownloadRequest task;

    CityPreviewLoader(OfflineCityManager.DownloadRequest task) {
        this.task = task;
    }

    @Override
    public final void run() {
        final OfflineCityManager.DownloadRequest task = this.task;
        // The analytics event is sent before the count request, so it is logged even when the
        // estimate later fails.
        AnalyticsTracker2.getInstance(task.context).sendEvent(null, "offline", "estimate",
                task.cityName, task.tileCount);
        ApiWimapFindCount countRequest = new ApiWimapFindCount(task.bounds, task.cityId);
        ApiResult countResult = RequestManager.getInstance().enqueue(countRequest);
        // On failure sizeEstimated is not set here, and no photo search is made.
        if (countResult.success) {
            task.sizeEstimated = true;
            WimapCount count = (WimapCount) countResult.getData();
            task.tilesDone = count.count;
            // Density is multiplied by 1024 * 1024 to give bytes, so a density of 2.5 becomes
            // 2621440.
            task.downloadedBytes = Double.valueOf(count.density * 1024.0 * 1024.0).longValue();
            task.cachedCity = null;

            // Search 500px image near the center
            Api500pxPhotosSearch request = new Api500pxPhotosSearch(task.bounds.center);
            ApiResult result = RequestManager.getInstance().enqueue(request);
            if (result.success) {
                List<Image500px> photos = (List<Image500px>) result.getData();
                // Remove images that have been requested to be removed
                String removed = FirebaseRemoteConfig.getInstance()
                        .getString("image_500px_removal_requested");
                // The Remote Config value is a comma-separated list of photo ids. Long.parseLong
                // is given trimmed ids, so "12,abc, 34" keeps 12 and 34. Bad entries are logged and
                // skipped.
                if (!TextUtils.isEmpty(removed)) {
                    String[] removedArray = removed.split(",");
                    Set<Long> removeSet = new HashSet<>(removedArray.length);
                    for (String id : removedArray) {
                        try {
                            removeSet.add(Long.parseLong(id.trim()));
                        } catch (NumberFormatException e) {
                            Logger.e(e, "error parsing id from firebase %s", id);
                        }
                    }
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked.
                    Iterator<Image500px> iterator = photos.iterator();
                    while (iterator.hasNext()) {
                        Image500px photo = iterator.next();
                        if (removeSet.contains(photo.id)) {
                            iterator.remove();
                        }
                    }
                }
                int photosCount = photos.size();
                if (photosCount > 0) {
                    // select a random image from the first 5
                    task.image = photos.get(new Random().nextInt(Math.min(photosCount, 5)));
                    try {
                        // Picasso's get() loads synchronously, so this blocks the thread running
                        // this loader until the image arrives or fails.
                        Bitmap source = Picasso.with(task.context).load(task.image.imageUrl).get();
                        float w = source.getWidth();
                        float h = source.getHeight();
                        float sw = Math.min(w, ContextUtils.getDisplayMetrics(task.context).widthPixels);
                        // The target is as wide as the source or the display, whichever is
                        // smaller, and at most 16:9 in height. For a 2000x1000 source on a
                        // 1080-pixel display: sw = 1080 and sh = min(1000, 607.5) = 607.5.
                        float sh = Math.min(h, 9f * sw / 16f);
                        float scale;
                        float tx = 0, ty = 0;
                        // When the source is relatively wider than the target, it is scaled to the
                        // target height and centered horizontally. Otherwise it is scaled to the
                        // width and centered vertically. In the example, 1215000 > 1080000, so
                        // scale = 0.6075 and tx = -67.5, which trims both sides.
                        if (w * sh > sw * h) {
                            scale = sh / h;
                            tx = 0.5f * (sw - scale * w);
                        } else {
                            scale = sw / w;
                            ty = 0.5f * (sh - scale * h);
                        }
                        Matrix m = new Matrix();
                        m.postScale(scale, scale);
                        m.postTranslate(Math.round(tx), Math.round(ty));
                        // The (int) casts truncate, so a height of 607.5 becomes a 607-pixel
                        // bitmap.
                        Bitmap target = Bitmap.createBitmap((int) sw, (int) sh, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(target);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        canvas.save();
                        // Shifting by 8% and then scaling by 1.15 enlarges the picture by 15%
                        // about a point slightly right of and below center, trimming a further
                        // margin from the edges.
                        canvas.translate(-0.08f * sw, -0.08f * sh);
                        canvas.scale(1.15f, 1.15f);
                        canvas.drawBitmap(source, m, paint);
                        canvas.restore();
                        // The source is recycled once it has been drawn, because only the cropped
                        // target is kept.
                        source.recycle();
                        task.preview = target;
                    } catch (IOException e) {
                        // Only IOException is caught here. On that path task.preview stays null
                        // and the saver skips the file.
                        Logger.w(e, "error loading %s city image stream from 500px",
                                task.cityName);
                    }

                }
                task.postUpdate();
            } else {
                task.postUpdate();
            }
        } else {
            task.postUpdate();
        }
    }
}
