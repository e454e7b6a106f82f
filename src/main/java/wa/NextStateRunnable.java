package wa;

import android.view.animation.AccelerateDecelerateInterpolator;

import me.dorrera.androidApp.wear.view.WaitingAnimationView;

/**
 * One step of the waiting dots: after the center dot grew in they spread out, once spread they
 * loop, and once collapsed the listener is told.
 */
public final class NextStateRunnable implements Runnable {
    private final WaitingAnimationView view;

    public NextStateRunnable(WaitingAnimationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        switch (WaitingAnimationView.getState(view)) {
            case START:
                WaitingAnimationView.setState(view, AnimationState.EXPAND);
                WaitingAnimationView.animateStateWith(view, new AccelerateDecelerateInterpolator());
                WaitingAnimationView.getStateAnimator(view).start();
                break;
            case EXPAND:
                WaitingAnimationView.getLoopAnimator(view).start();
                break;
            case COLLAPSE:
                WaitingAnimationView.setState(view, AnimationState.END);
                final WaitingAnimationListener listener = WaitingAnimationView.getListener(view);
                if (listener != null) {
                    listener.onWaitingFinished(view);
                }
                break;
            default:
                break;
        }
    }
}
