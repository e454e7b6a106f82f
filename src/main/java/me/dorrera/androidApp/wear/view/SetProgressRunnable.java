/*
 * Runnable that gives a CircularProgressWear view its end listener, then either moves progress to
 * the view's total or, at a full circle, calls the listener directly.
 */
package me.dorrera.androidApp.wear.view;

public final class SetProgressRunnable implements Runnable {
    final CircularProgressWear view;
    final CircularProgressWear.AnimationEndListener listener;

    public SetProgressRunnable(CircularProgressWear view, CircularProgressWear.AnimationEndListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void run() {
        view.listener = listener;
        // Below 360 degrees progress is set; otherwise a null listener means nothing happens.
        if (this.view.currentAngle < 360f) {
            view.setProgress(this.view.total);
        } else if (listener != null) {
            listener.onAnimationEnd2();
        }
    }
}
