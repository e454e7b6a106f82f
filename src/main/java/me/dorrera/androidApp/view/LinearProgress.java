/*
 * Draws a horizontal progress bar that animates itself from onDraw, with a background across the
 * full width and a foreground across the fraction progress. A caller sets the public field
 * targetProgress (0 to 1) and invalidates. Each frame then moves progress toward the target along
 * a decelerating curve over 300 ms, timed by the wall-clock gap between frames. Once progress
 * reaches 1 the bar fades out over 200 ms. The animation only continues while onDraw keeps calling
 * invalidate.
 */
package me.dorrera.androidApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.R;

public class LinearProgress extends View {

    private Paint paint;
    private int width, height;
    /**
     * Clock time of the previous draw, used to measure how far each frame advances.
     */
    public long lastFrameTime = 0;
    public float targetProgress = 0;
    /**
     * Progress when the current animation began. It moves up to the target only when the 300 ms
     * run completes.
     */
    public float animStartProgress = 0;
    public long elapsedTime = 0;
    public float progress = 0;
    /**
     * Opacity multiplier for both rectangles. It drops to 0 after progress reaches 1.
     */
    public float alpha = 1.0f;

    private int backgroundColor;
    private int foregroundColor;

    private DecelerateInterpolator interpolator;

    public LinearProgress(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public LinearProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public LinearProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearProgress, defStyleAttr, 0);

        foregroundColor = a.getColor(R.styleable.LinearProgress_foregroundColor, Color.BLACK);
        backgroundColor = a.getColor(R.styleable.LinearProgress_backgroundColor, Color.TRANSPARENT);

        a.recycle();

        this.interpolator = new DecelerateInterpolator();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {

        paint.setAlpha((int) (alpha * 255));

        paint.setColor(backgroundColor);
        // Scales each color's own alpha, so a translucent background stays translucent as the bar
        // fades.
        paint.setAlpha((int) (Color.alpha(backgroundColor) * alpha));
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(foregroundColor);
        paint.setAlpha((int) (Color.alpha(foregroundColor) * alpha));
        canvas.drawRect(0, 0, width * progress, height, paint);

        final long now = System.currentTimeMillis();
        long deltaTime = now - lastFrameTime;
        lastFrameTime = now;

        // Animates only while progress is below completion and not yet at the target.
        if (progress != 1 && progress != targetProgress) {

            float delta = targetProgress - this.animStartProgress;

            if (delta != 0) {
                elapsedTime += deltaTime;

                if (elapsedTime >= 300) {
                    progress = targetProgress;
                    animStartProgress = targetProgress;
                    elapsedTime = 0;
                } else {
                    // Example: going from 0 to 0.5 with 150 ms elapsed, the decelerate curve gives
                    // 1 - (1 - 0.5)^2 = 0.75, so progress is 0.375.
                    progress = animStartProgress + delta * this.interpolator.getInterpolation(elapsedTime / (float) 300);
                }
            }

            invalidate();
        }

        if (progress >= 1) {
            if (progress == 1 && alpha != 0.0f) {

                // Example: a 16 ms frame lowers alpha by 0.08, so the fade takes about 200 ms.
                alpha -= (float) deltaTime / 200;

                if (alpha <= 0) {
                    alpha = 0.0f;
                }

                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the size used for the rectangles in onDraw.
        width = w;
        height = h;
    }
}
