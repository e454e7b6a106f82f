/*
 * Feeds each frame of the dismiss fling into SwipeTouchListener.setOffset, so the banner fades out
 * completely once it passes three quarters of the screen width.
 */
package me.dorrera.androidApp.util;

import android.animation.ValueAnimator;

final class SwipeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final BottomBanner.SwipeTouchListener touchListener;

	SwipeUpdateListener(BottomBanner.SwipeTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		touchListener.setOffset((Float) valueAnimator.getAnimatedValue());
	}
}
