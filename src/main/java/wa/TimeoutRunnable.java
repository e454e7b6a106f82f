package wa;

import android.app.Activity;

/**
 * Closes a watch screen left alone too long.
 */
public final class TimeoutRunnable implements Runnable {
    private final Activity activity;

    public TimeoutRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
