/*
 * Fills a circle at the center of the padded area and animates its radius from a set starting
 * radius to one of two targets: the largest circle that fits, or one that reaches the corners.
 * animateExpansion runs a ValueAnimator whose fraction drives progress and triggers redraws.
 * onSizeChanged computes the center and both target radii, and onDraw interpolates between the
 * start and the chosen target.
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
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import me.dorrera.androidApp.R;

import wa.CircleExpandListener;

public class CircleExpandView extends View {

    private Paint paint;

    private float radius;
    private float innerRadius;
    private float outerRadius;

    private int color;

    private float centerX;
    private float centerY;

    private float progress;
    private ValueAnimator animator;

    private CircleExpandListener listener;

    /**
     * When true the circle moves toward innerRadius; when false it moves toward outerRadius.
     */
    private boolean expanding;

    public CircleExpandView(final Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public CircleExpandView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CircleExpandView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(final AttributeSet attrs, final int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleExpandView, defStyle, 0);

        color = a.getColor(R.styleable.CircleExpandView_expandColor, Color.BLACK);
        radius = a.getDimension(R.styleable.CircleExpandView_circleRadius, 5);

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void animateExpansion(final boolean expanding, final long duration, final long startDelay, final Interpolator interpolator) {
        // A call made while an animation is running, or still waiting out its start delay, is
        // ignored along with its flag and timing.
        if (animator == null || !animator.isStarted()) {
            this.expanding = expanding;

            animator = ValueAnimator.ofFloat(0, 1);
            // Resetting progress makes each run start from radius, not from where the last run
            // stopped.
            progress = 0;

            animator.setInterpolator(interpolator);
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Uses the interpolated fraction, so the interpolator passed in shapes the
                    // growth. After the end, progress stays at 1 and the circle holds its target
                    // size.
                    progress = animation.getAnimatedFraction();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onExpandFinished(CircleExpandView.this);
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            // Listeners are removed before cancel, because cancel also reports an end and would
            // otherwise call onExpandFinished for a run that never finished.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 x 100 content area gives innerRadius 50 and outerRadius about 111.8. With
        // radius 5 and progress 0.5 while expanding, the circle's radius is 5 + 0.5 * 45 = 27.5.
        final float usedRadius = radius + progress * ((expanding ? innerRadius : outerRadius) - radius);

        // Skips drawing when the radius is zero or negative, as happens when the padding exceeds
        // the view size.
        if (usedRadius > 0) {
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, usedRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        new StringBuilder("onSizeChanged(").append(w).append("x").append(h).append(")");

        final int usedWidth = w - getPaddingLeft() - getPaddingRight();
        final int usedHeight = h - getPaddingTop() - getPaddingBottom();

        centerX = getPaddingLeft() + usedWidth / 2f;
        centerY = getPaddingTop() + usedHeight / 2f;

        // Half the diagonal, so the circle covers the whole padded rectangle out to its corners.
        outerRadius = (float) (Math.sqrt(usedWidth * usedWidth + usedHeight * usedHeight) / 2.0);
        // Half the shorter side, which is the largest circle that fits inside.
        innerRadius = (usedWidth < usedHeight ? usedWidth / 2f : usedHeight / 2f);
    }

    /**
     * Does not redraw; the new color shows on the next draw.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public synchronized void setListener(CircleExpandListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
