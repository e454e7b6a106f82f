package me.dorrera.androidApp;

import android.animation.ValueAnimator;

/**
 * Fades the coachmark out on each frame: the background alpha takes the animator's integer value,
 * while the text alpha falls from 1 to 0.
 */
final class CoachmarkFadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final CoachmarkActivity activity;

	CoachmarkFadeOutUpdateListener(final CoachmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		// There is no null check here, so the background must already exist.
		this.activity.background.setAlpha((Integer) animation.getAnimatedValue());
		this.activity.textLayout.setAlpha(1F - animation.getAnimatedFraction());
	}
}
