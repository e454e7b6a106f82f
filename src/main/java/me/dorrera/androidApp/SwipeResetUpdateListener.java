/*
 * Drives the return animation: each frame's float value, moving from the release offset toward
 * zero, becomes the owner's translation.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;

final class SwipeResetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final SwipeTouchListener owner;

	SwipeResetUpdateListener(final SwipeTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		final float value = (float) animation.getAnimatedValue();
		this.owner.setTranslationX(value);
	}
}
