/*
 * Animates the banner's slide-in. Each frame moves the view to the animated translationY and
 * raises its alpha from startAlpha toward 1 as the animation progresses.
 */
package me.dorrera.androidApp.util;

import android.animation.ValueAnimator;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final BottomBanner banner;
	private final float startAlpha;

	AlphaUpdateListener(BottomBanner banner, float startAlpha) {
		this.banner = banner;
		this.startAlpha = startAlpha;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {

		float translation = (float) animation.getAnimatedValue();
		float scale = animation.getAnimatedFraction();

		banner.bannerView.setTranslationY(translation);
		// For example, startAlpha 0.4 at fraction 0.5 gives 0.4 + 0.6 × 0.5 = 0.7.
		banner.bannerView.setAlpha(startAlpha + (1f - startAlpha) * scale);
	}
}
