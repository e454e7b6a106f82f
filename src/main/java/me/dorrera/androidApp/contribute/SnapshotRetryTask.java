/*
 * A timer task that restarts the dialog's map snapshot on each tick. The Timer runs it on its own
 * background thread, so the work is posted to the view's UI thread. There, the dialog's counter is
 * read and decremented, and the snapshotter is cancelled and started again with the dialog as both
 * result callback and error handler.
 */
package me.dorrera.androidApp.contribute;

import android.view.View;

import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public final class SnapshotRetryTask extends TimerTask {
    public final View view;
    public final SnapshotSetup setup;

    public SnapshotRetryTask(View view, SnapshotSetup setup) {
        super();
        this.view = view;
        this.setup = setup;
    }

    @Override
    public void run() {
        this.view.post(new Runnable() {
            @Override
            public final void run() {
                String message = "MapSnapshotter: " + setup.dialog.snapshotAttemptsLeft + " attempt(s) left";
                Timber.d(message);
                MissionDialog dialog = setup.dialog;
                int left = dialog.snapshotAttemptsLeft;
                dialog.snapshotAttemptsLeft--;
                // Trace from the starting value 3: the first tick only starts the snapshotter. The
                // ticks that read 2 and 1 cancel the pending request and then start a new one. The
                // tick that reads 0 cancels the timer and still starts one last time.
                if (left == 0) {
                    Timer timer = setup.dialog.refreshTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                } else if (1 <= left && 3 > left) {
                    // Cancel the pending request before starting a new one
                    MapSnapshotter snapshotter = setup.dialog.snapshotter;
                    if (snapshotter != null) {
                        snapshotter.cancel();
                    }
                }
                MissionDialog owner = setup.dialog;
                MapSnapshotter snapshotter = owner.snapshotter;
                if (snapshotter != null) {
                    snapshotter.start(owner, owner);
                }
            }
        });
    }
}
