/*
 * Draws integer values as a ring of stroked arcs. Each slice's sweep is its share of the total,
 * starting at 12 o'clock and going clockwise, with colors reused in a cycle. setValues computes
 * the sweep angles and runs an animator from 0 to 1. Its current value scales every sweep, so the
 * ring grows, and the update listener only requests redraws. onSizeChanged fits the ring's square
 * bounds inside the padded area.
 */
package me.dorrera.androidApp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

public class PieChartView extends View {
    private float strokeWidth;
    /**
     * Square that holds the ring's center line, set in onSizeChanged.
     */
    private RectF bounds;
    private int[] values;
    private Paint paint;
    private int[] colors;
    /**
     * Sweep in degrees for each value. They add up to 360 unless the total is 0.
     */
    private float[] sweepAngles;
    private boolean animated;
    private int selectedIndex = -1;
    private ValueAnimator animator;
    private final class PieAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        private PieAnimationListener() {
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    }

    public PieChartView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PieChartView,
                defStyle, 0);

        animated = a.getBoolean(R.styleable.PieChartView_animated, true);
        strokeWidth = a.getDimension(R.styleable.PieChartView_strokeWidth, ContextUtils.dpToPx(getContext(), 20));

        a.recycle();

        bounds = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new PieAnimationListener());
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(750);

        // Default palette, used in order and repeated when there are more values than colors.
        colors = new int[] { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY };
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 100;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values == null) return;

        // -90 degrees is the top of the circle.
        float startAngle = -90f;

        for (int i = 0; i < values.length; i++) {
            paint.setColor(colors[i % colors.length]);
            // After end() the animated value is 1, so full sweeps are drawn.
            float sweepAngle = sweepAngles[i] * ((Float) animator.getAnimatedValue());
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);

            // Each slice starts where the previous one ends. At animation fraction 0.5 the whole
            // ring covers 180 degrees.
            startAngle += sweepAngle;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();
        float paddingTop = getPaddingTop();
        float paddingBottom = getPaddingBottom();

        float contentWidth = getWidth() - paddingLeft - paddingRight;
        float contentHeight = getHeight() - paddingTop - paddingBottom;

        // The stroke is centered on the arc, so subtracting the full stroke width leaves half a
        // stroke of space around the ring. Example: content 200 by 160 with stroke 20 gives radius
        // 60.
        float radius = (contentWidth < contentHeight ? contentWidth : contentHeight) / 2 - strokeWidth;
        float cx = contentWidth / 2 + paddingLeft;
        float cy = contentHeight / 2 + paddingTop;

        bounds.left = cx - radius;
        bounds.top = cy - radius;
        bounds.right = cx + radius;
        bounds.bottom = cy + radius;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setValues(int[] values) {
        this.values = values;

        if (this.values == null) {
            invalidate();
            return;
        }

        if (selectedIndex > values.length) {
            selectedIndex = -1;
        }

        int total = 0;
        for (int v : values) {
            total += v;
        }

        sweepAngles = new float[values.length];

        for (int i = 0; i < values.length; i++) {
            // Example: {1, 3} has total 4, giving sweeps of 90 and 270 degrees. A total of 0 gives
            // every slice 0.
            sweepAngles[i] = total == 0 ? 0 : (360f * ((float) values[i])) / ((float) total);
        }

        if (animated) {
            animator.start();
        } else {
            animator.end();
        }
    }

}
