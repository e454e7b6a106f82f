package wa;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

/**
 * Fades the window background from transparent to the screen's background color.
 */
public final class BackgroundFadeListener implements ValueAnimator.AnimatorUpdateListener {
    private final ArgbEvaluator evaluator;
    private final int color;
    private final ColorDrawable background;

    public BackgroundFadeListener(Activity activity, ArgbEvaluator evaluator, int color, ColorDrawable background) {
        this.evaluator = evaluator;
        this.color = color;
        this.background = background;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        background.setColor((Integer) evaluator.evaluate(animation.getAnimatedFraction(), 0, color));
    }
}
