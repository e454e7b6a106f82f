/*
 * Fades the coachmark in on each frame: the text alpha follows the fraction from 0 to 1, and the
 * background takes the animator's integer value.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;

final class CoachmarkFadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final CoachmarkActivity activity;

	CoachmarkFadeInUpdateListener(final CoachmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		this.activity.textLayout.setAlpha(animation.getAnimatedFraction());

		// The background is made by a posted runnable, so it may not exist yet on early frames.
		if (this.activity.background != null) {
			this.activity.background.setAlpha((Integer) animation.getAnimatedValue());
		}
	}
}
