/*
 * End step of the result details reveal: it gives the details container its elevation, marks the
 * venue binding as present and then sets up the drawer.
 */
package me.dorrera.androidApp;

import androidx.core.view.ViewCompat;

final class ResultElevationRunnable implements Runnable {
    private final ResultActivity activity;

    ResultElevationRunnable(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ResultActivity activity = this.activity;

        ViewCompat.setElevation(activity.detailsContainer, activity.getResources()
            .getDimension(R.dimen.elevation_snackbar));

        activity.hasVenueBinding = true;
        activity.setupDrawer();
    }
}
