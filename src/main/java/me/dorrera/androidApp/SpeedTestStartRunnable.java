package me.dorrera.androidApp;

import android.animation.ValueAnimator;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.view.CircularProgress;

final class SpeedTestStartRunnable implements Runnable {
	private final SpeedTestActivity activity;

	SpeedTestStartRunnable(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void run() {
		final SpeedTestActivity host = this.activity;
		// Allow screen to sleep
		host.progressView.setKeepScreenOn(false);

		// Shrink the progress circle down to the result icon
		CircularProgress circle = host.progressView;
		int iconHeight = host.resultIconLayout.getMeasuredHeight();
		circle.cycleListener = host;
		// The restartOnComplete flag makes repeat runs leave the circle alone.
		if (!circle.restartOnComplete) {
			DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);
			// The ring's inner edge shrinks to half the icon height, e.g. 120 gives 60.
			circle.contractAnimator = ValueAnimator.ofFloat(circle.innerRadius, iconHeight / 2f);
			circle.contractAnimator.setDuration(640);
			circle.contractAnimator.setInterpolator(interpolator);
			circle.contractAnimator.addListener(circle);
			circle.contractAnimator.addUpdateListener(circle);
			// The outer edge meets it, so the ring thins out to nothing. It takes half the time,
			// 320 ms against 640 ms, so the ring thins out before the shrink ends.
			circle.expandAnimator = ValueAnimator.ofFloat(circle.outerRadius, iconHeight / 2f);
			circle.expandAnimator.setDuration(320);
			circle.expandAnimator.setInterpolator(interpolator);
			circle.expandAnimator.addListener(circle);
			circle.expandAnimator.addUpdateListener(circle);
			// Only a full 360° circle starts collapsing at once. Otherwise the current progress is
			// applied again and the flag is set, so the collapse starts when the sweep completes.
			if (circle.currentAngle == 360f) {
				circle.restartOnComplete = true;
				circle.startIndeterminate();
			} else {
				circle.setProgress(Math.round(circle.targetAngle * circle.total / 360f));
				circle.restartOnComplete = true;
			}
		}

		host.resultBackground.setTranslationY(-host.resultBackground.getTranslationY());

		// Hide the result icon
		host.resultIconLayout.setVisibility(View.INVISIBLE);

		// Slide the panel out
		host.panelAnimator.start();
	}
}
