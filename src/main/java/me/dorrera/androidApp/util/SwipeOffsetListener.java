/*
 * Feeds each frame of the spring-back animation into SwipeTouchListener.setOffset, which moves the
 * banner sideways and recomputes its alpha from the distance.
 */
package me.dorrera.androidApp.util;

import android.animation.ValueAnimator;

final class SwipeOffsetListener implements ValueAnimator.AnimatorUpdateListener {
	private final BottomBanner.SwipeTouchListener touchListener;

	SwipeOffsetListener(BottomBanner.SwipeTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		touchListener.setOffset((Float) valueAnimator.getAnimatedValue());
	}
}
