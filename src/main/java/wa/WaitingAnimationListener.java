package wa;

import me.dorrera.androidApp.wear.view.WaitingAnimationView;

/**
 * Told when the waiting dots have collapsed back after being activated.
 */
public interface WaitingAnimationListener {
    void onWaitingFinished(WaitingAnimationView view);
}
