/*
 * Animator callback that moves the toolbar, the progress bar and the optional shadow by the
 * animated offset, while fading the progress bar in with the animation fraction.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;

final class FadeSlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	private final MapActivity activity;

	FadeSlideAnimationListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		MapActivity context = activity;
		float t = (Float) animator.getAnimatedValue();
		float pp = animator.getAnimatedFraction();
		context.toolbar.setTranslationY(t);
		context.progressBar.setAlpha(pp);
		context.progressBar.setTranslationY(t);
		if (context.toolbarShadow != null) {
			context.toolbarShadow.setTranslationY(t);
		}

		if (context.statusBarBackground != null) {
			// The status bar background stays still until the offset passes the toolbar height,
			// then follows by the excess; for example, a height of 56 and an offset of -70 give
			// -14.
			context.statusBarBackground.setTranslationY(t < -context.toolbarHeight ? t + context.toolbarHeight : 0F);
		}
	}
}
