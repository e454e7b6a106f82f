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
		circle.collapseListener = host;
		// The collapsing flag makes repeat runs leave the circle alone.
		if (!circle.collapsing) {
			DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);
			circle.startRadius = circle.radius;
			// Shrinks to half the icon height, e.g. 120 gives 60.
			circle.radiusAnimator = ValueAnimator.ofFloat(circle.radius, iconHeight / 2f);
			circle.radiusAnimator.setDuration(640);
			circle.radiusAnimator.setInterpolator(interpolator);
			circle.radiusAnimator.addListener(circle);
			circle.radiusAnimator.addUpdateListener(circle);
			circle.startThickness = circle.thickness;
			circle.thicknessAnimator = ValueAnimator.ofFloat(circle.thickness, 0f);
			// Thickness takes half the radius time, 320 ms against 640 ms, so the ring thins out
			// before the shrink ends.
			circle.thicknessAnimator.setDuration(320);
			circle.thicknessAnimator.setInterpolator(interpolator);
			circle.thicknessAnimator.addListener(circle);
			circle.thicknessAnimator.addUpdateListener(circle);
			// Only a full 360° circle starts collapsing at once. Otherwise the current progress is
			// applied again and the flag is set.
			if (circle.angle == 360f) {
				circle.collapsing = true;
				circle.startCollapse();
			} else {
				circle.setProgress(circle.progress);
				circle.collapsing = true;
			}
		}

		ViewCompat.b(host.resultBackground, -ViewCompat.n(host.resultBackground));

		// Hide the result icon
		host.resultIconLayout.setVisibility(View.INVISIBLE);

		// Slide the panel out
		host.panelAnimator.start();
	}
}
