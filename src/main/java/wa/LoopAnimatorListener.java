package wa;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.AccelerateDecelerateInterpolator;

import me.dorrera.androidApp.wear.view.WaitingAnimationView;

/**
 * Ends the color loop at the next repeat once the view was activated, and closes the dots in.
 */
public final class LoopAnimatorListener extends AnimatorListenerAdapter {
    private final WaitingAnimationView view;

    public LoopAnimatorListener(WaitingAnimationView view) {
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (WaitingAnimationView.isRunning(view)) {
            animation.end();
            WaitingAnimationView.setState(view, AnimationState.COLLAPSE);
            WaitingAnimationView.animateStateWith(view, new AccelerateDecelerateInterpolator());
            WaitingAnimationView.getStateAnimator(view).start();
        }
    }
}
