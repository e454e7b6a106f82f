/*
 * Mirror of the fade-in listener: it moves the toolbar, the progress bar and the optional shadow
 * by the animated offset, while fading the progress bar out as the fraction goes from 0 to 1.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;

final class SlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	private final MapActivity activity;

	SlideAnimationListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		MapActivity activity = this.activity;
		float translation = (Float) animator.getAnimatedValue();
		float progress = animator.getAnimatedFraction();
		activity.progressBar.setAlpha(1.0F - progress);
		activity.progressBar.setTranslationY(translation);
		if (activity.toolbarShadow != null) {
			activity.toolbarShadow.setTranslationY(translation);
		}

		activity.toolbar.setTranslationY(translation);
		if (activity.statusBarBackground != null) {
			// The status bar background moves only by the part of the offset beyond the toolbar
			// height; for example, a height of 56 and an offset of -60 give -4.
			activity.statusBarBackground.setTranslationY(translation < -activity.toolbarHeight ? translation + activity.toolbarHeight : 0F);
		}
	}
}
