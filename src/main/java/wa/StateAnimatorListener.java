package wa;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import me.dorrera.androidApp.wear.view.WaitingAnimationView;

/**
 * Moves the waiting dots to their next step when a step's animation ends.
 */
public final class StateAnimatorListener extends AnimatorListenerAdapter {
    private final WaitingAnimationView view;
    private boolean cancelled;

    public StateAnimatorListener(WaitingAnimationView view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            WaitingAnimationView.postNextState(view);
        }
    }
}
