package wa;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import me.dorrera.androidApp.BindVenueWearActivity;
import me.dorrera.androidApp.wear.view.CircleExpandView;

/**
 * Runs once the intro dots are done: reveals the error if one came in, else expands the circle
 * and shows the venues when their icons are read.
 */
public final class ExpandStartRunnable implements Runnable {
    private final BindVenueWearActivity activity;

    public ExpandStartRunnable(BindVenueWearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (BindVenueWearActivity.isErrorShown(activity)) {
            BindVenueWearActivity.startErrorReveal(activity);
            return;
        }

        final CircleExpandView expandView = BindVenueWearActivity.getExpandView(activity);
        expandView.setVisibility(View.VISIBLE);
        expandView.animateExpansion(true, 630, 0, new FastOutSlowInInterpolator());

        if (BindVenueWearActivity.getVenueImages(activity) != null) {
            BindVenueWearActivity.showVenues(activity);
        }
    }
}
