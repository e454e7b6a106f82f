/*
 * Applies each frame of a value animation as the alpha of a fixed color tinted over the result
 * background image.
 */
package me.dorrera.androidApp;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import me.dorrera.util.ColorUtils;

final class ResultToolbarColorListener implements ValueAnimator.AnimatorUpdateListener {
    private final ResultActivity activity;
    private final int color;

    ResultToolbarColorListener(final ResultActivity activity, final int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The animated value must be an Integer, as an int animator gives; it becomes the alpha
        // applied to color.
        activity.backgroundImage.setColorFilter(ColorUtils.withAlpha(color, (Integer) animation.getAnimatedValue()), PorterDuff.Mode.SRC_ATOP);
    }
}
