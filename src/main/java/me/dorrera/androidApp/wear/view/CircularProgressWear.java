/*
 * Draws a circular progress ring whose filled arc animates toward the angle for progress out of
 * total. setTotal and setProgress turn a count into targetAngle and restart one shared
 * ValueAnimator from the current angle. Each animation frame updates currentAngle and redraws.
 * onSizeChanged fits the ring to the padded area. AnimationEndListener is called only when a run
 * reaches its end without being cancelled.
 */
package me.dorrera.androidApp.wear.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.util.ArcDrawer;

public class CircularProgressWear extends View{

    public ValueAnimator animator;
    private PointF center;

    /**
     * Filled angle in degrees, from 0 to 360. It is public, and the animator changes it during a
     * run.
     */
    public float currentAngle;
    public float targetAngle;

    private float radius;

    private float strokeWidth;

    private long animDuration;

    private Paint paint;

    private int foregroundColor;
    private int backgroundColor;

    /**
     * Starts at 0, which makes setProgress do nothing until setTotal is given a positive value.
     */
    int total;

    /**
     * Told when an angle animation has run to its end.
     */
    public interface AnimationEndListener {
        void onAnimationEnd2();
    }

    public AnimationEndListener listener;

    public CircularProgressWear(final Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CircularProgressWear(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CircularProgressWear(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressWear, defStyle, 0);

        strokeWidth = a.getDimension(R.styleable.CircularProgressWear_strokeWidth, 8);
        foregroundColor = a.getColor(R.styleable.CircularProgressWear_foregroundColor, Color.BLACK);
        backgroundColor = a.getColor(R.styleable.CircularProgressWear_backgroundColor, Color.TRANSPARENT);
        // Default run length of one second, which setAnimatorAngleDuration can change.
        animDuration = 1000;

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        currentAngle = 0f;

        animator = new ValueAnimator();
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Reset in onAnimationStart and set in onAnimationCancel. Because cancel is also
            // followed by an end callback, this flag lets onAnimationEnd tell a finished run from
            // one cut short.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // a cancelled run is restarted toward a new target by setProgress
                if (!cancelled && listener != null) {
                    listener.onAnimationEnd2();
                }
            }
        });
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);

        // The background arc covers the 360 - currentAngle degrees after the filled part, so the
        // two arcs together always span the whole ring from -90.
        ArcDrawer.drawArc(canvas, center, radius, -90 + currentAngle, 360 - currentAngle, paint);

        // At 0 degrees nothing is filled, so only the background ring is drawn.
        if (currentAngle > 0) {
            paint.setColor(foregroundColor);

            ArcDrawer.drawArc(canvas, center, radius, -90, currentAngle, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final float paddingLeft = getPaddingLeft();
        final float paddingRight = getPaddingRight();
        final float paddingTop = getPaddingTop();
        final float paddingBottom = getPaddingBottom();

        final float width = w - paddingLeft - paddingRight;
        final float height = h - paddingTop - paddingBottom;

        // Subtracting half the stroke keeps the stroke inside the padded area: a 200 x 180 area
        // with an 8 px stroke gives a radius of 90 - 4 = 86.
        radius = (width < height ? width / 2 : height / 2) - strokeWidth / 2;
        center = new PointF(paddingLeft + width / 2, paddingTop + height / 2);
    }

    public void setAnimatorAngleDuration(long v) {
        // Negative durations become 0.
        animDuration = (v < 0) ? 0 : v;
        if (animator != null) {
            animator.setDuration(animDuration);
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setProgress(int v) {
        if (v < 0) v = 0;
        if (v > this.total) v = this.total;

        if (total > 0) {
            // Example: a total of 50 and v of 20 give 360 * 20 / 50 = 144 degrees.
            targetAngle = (360f * v / this.total);

            animator.cancel();
            // Starting from currentAngle lets a new target continue smoothly from wherever a
            // running animation has reached.
            animator.setFloatValues(currentAngle, targetAngle);
            animator.start();
        }
    }

    public void setTotal(int v) {
        if (v < 0) v = 0;

        // Progress is reset while total still holds the old value. With a positive old total, the
        // ring animates back to 0; with an old total of 0, currentAngle stays unchanged.
        setProgress(0);
        total = v;
        invalidate();
    }
}
