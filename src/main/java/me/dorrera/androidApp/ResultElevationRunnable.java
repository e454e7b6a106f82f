package me.dorrera.androidApp;

/**
 * Passed to the details reveal animation in ResultRevealRunnable.
 */
final class ResultElevationRunnable implements Runnable {
    private final ResultActivity activity;

    ResultElevationRunnable(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ResultActivity activity = this.activity;

        // The details container is raised to the snackbar elevation.
        android.support.v4.view.r.a(activity.detailsContainer, activity.getResources()
            .getDimension(R.dimen.elevation_snackbar));

        // The flag is set before setupDrawer runs.
        activity.hasVenueBinding = true;
        activity.setupDrawer();
    }
}
