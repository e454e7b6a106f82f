/*
 * Runs once from the dialog's pre-draw listener and builds a MapSnapshotter sized to the measured
 * view, with no logo, the app's map style and a small box around the place. It stores the
 * snapshotter on the dialog, then starts a Timer that runs SnapshotRetryTask at once and every
 * 3000 ms.
 */
package me.dorrera.androidApp.contribute;

import android.content.Context;
import android.view.View;

import app.shared.core.util.FeedbackUtils;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

public final class SnapshotSetup implements Runnable {
    public final MissionDialog dialog;
    public final View view;

    public SnapshotSetup(View view, MissionDialog missionDialog) {
        this.view = view;
        this.dialog = missionDialog;
    }

    @Override
    public final void run() {
        Context context = view.getContext();
        MapSnapshotter.Options options = new MapSnapshotter.Options(view.getWidth(), view.getHeight());
        options.withLogo(false);
        Intrinsics.checkNotNullExpressionValue(context, "v.context");
        options.withStyle(FeedbackUtils.getMapStyle(context));
        // The arguments are north, east, south and west, so the box reaches 0.001 degrees to each
        // side. A place at latitude 10.0 gives north 10.001 and south 9.999.
        options.withRegion(LatLngBounds.from(
                        dialog.getMission().place.getLatitude() + 0.001,
                        dialog.getMission().place.getLongitude() + 0.001,
                        dialog.getMission().place.getLatitude() - 0.001,
                        dialog.getMission().place.getLongitude() - 0.001));
        // The snapshotter is assigned before the timer is scheduled, so the first tick finds one
        // to start.
        dialog.snapshotter = new MapSnapshotter(context, options);
        Timer timer = new Timer(false);
        timer.schedule(new SnapshotRetryTask(view, this), 0L, 3000L);
        dialog.refreshTimer = timer;
    }
}
