/*
 * Drives the swipe-away animation: each frame's float value becomes the owner's translation, which
 * also updates alpha and redraws item decorations.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;

final class SwipeFlingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final SwipeTouchListener owner;

	SwipeFlingUpdateListener(final SwipeTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		final float value = (float) animation.getAnimatedValue();
		this.owner.setTranslationX(value);
	}
}
