package wa;

import me.dorrera.androidApp.BindVenueWearActivity;
import me.dorrera.androidApp.SpeedTestWearActivity;
import me.dorrera.androidApp.wear.view.WaitingAnimationView;

/**
 * Starts a watch screen's waiting dots once its enter fade is under way.
 */
public final class IntroStartRunnable implements Runnable {
    private final WaitingAnimationView introView;

    public IntroStartRunnable(BindVenueWearActivity activity) {
        this.introView = BindVenueWearActivity.getIntroView(activity);
    }

    public IntroStartRunnable(SpeedTestWearActivity activity) {
        this.introView = SpeedTestWearActivity.getIntroView(activity);
    }

    @Override
    public void run() {
        introView.startAnimation();
    }
}
