package wa;

import me.dorrera.androidApp.BindVenueWearActivity;

/**
 * Runs after the first layout pass: keeps the screen size and starts the enter animations.
 */
public final class LayoutReadyRunnable implements Runnable {
    private final BindVenueWearActivity activity;

    public LayoutReadyRunnable(BindVenueWearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BindVenueWearActivity.setWidth(activity, BindVenueWearActivity.getMainLayout(activity).getMeasuredWidth());
        BindVenueWearActivity.setHeight(activity, BindVenueWearActivity.getMainLayout(activity).getMeasuredHeight());
        BindVenueWearActivity.beginAnimations(activity);
    }
}
