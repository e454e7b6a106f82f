/*
 * Draws a line chart of long values as dashed horizontal grid lines, a path through the points, a
 * circle at each point, and a vertical highlight bar for a touched point. setData scales every
 * value against the largest one (at least 10) and builds the path and grid positions from the
 * chart size, and onSizeChanged sets that size and calls setData again when it changes. A touch
 * inside the content area selects the nearest point, reports it to the listener and restarts a
 * fade animator. Each fade step lowers the highlight alpha, and at zero the selection is cleared
 * and onHighlightFaded is called. The reveal animator's updates only trigger redraws.
 */
package me.dorrera.androidApp.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

public class LineChartView extends View {
    /**
     * One Paint is shared by every shape, so onDraw sets style, color, width and path effect again
     * before each kind of shape, because earlier settings carry over.
     */
    private Paint paint;
    private PathEffect dashEffect;
    private ValueAnimator fadeAnimator;
    private ValueAnimator revealAnimator;

    /**
     * Plot area size inside padding and the point margin. It is zero until onSizeChanged runs, so
     * a setData call before layout gives stepX 0 and puts every point at contentLeft and
     * contentTop.
     */
    private float chartWidth;
    private float chartHeight;

    private Path linePath;
    /**
     * Y coordinate of each grid line, spaced evenly from contentTop down to contentTop +
     * chartHeight.
     */
    private float[] gridY;
    private PointSelectionListener listener;

    private long[] values;
    /**
     * Value drawn at the top edge, with 0 at the bottom. setData sets it to the largest value but
     * never lower than 10.
     */
    private long maxValue;
    private float stepX;

    /**
     * -1 means no point is selected. setData resets it, and so does the fade when it reaches alpha
     * 0.
     */
    private int selectedIndex;
    /**
     * Alpha from 0 to 255 for the highlight bar only, written by the fade animator.
     */
    private int highlightAlpha;

    private boolean animated;
    private int lineColor;
    private int pointFillColor;
    private float lineWidth;
    private float pointStrokeWidth;
    private int gridLineCount;
    private int gridColor;

    private int highlightColor;
    private float highlightWidth;

    /**
     * Inner edges of the plot. Each is the padding plus pointRadius + pointStrokeWidth, so circles
     * at the edges are not clipped. contentBottom and contentRight are margins, not coordinates,
     * and all four come from the padding at construction time.
     */
    private float contentTop;
    private float contentBottom;
    private float contentLeft;
    private float contentRight;
    private float pointRadius;
    /**
     * Kept for the right bound of the touch test, which uses padding alone rather than
     * contentRight.
     */
    private float paddingRight;

    public LineChartView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Reads the styleable attributes, using dp-based defaults when they are absent. It then builds
     * the paint, the edge margins, the dash effect and both animators.
     */
    @SuppressLint("NewApi")
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LineChartView,
                defStyle, 0);

        lineColor = a.getColor(R.styleable.LineChartView_lineColor, Color.BLUE);
        lineWidth = a.getDimension(R.styleable.LineChartView_lineWidth, ContextUtils.dpToPx(getContext(), 1));
        pointStrokeWidth = a.getDimension(R.styleable.LineChartView_pointStrokeWidth, ContextUtils.dpToPx(getContext(), 1));
        pointFillColor = a.getColor(R.styleable.LineChartView_pointFillColor, 0);
        pointRadius = a.getDimension(R.styleable.LineChartView_pointRadius, ContextUtils.dpToPx(getContext(), 4));
        gridLineCount = a.getInteger(R.styleable.LineChartView_gridLineCount, 5);
        gridColor = a.getColor(R.styleable.LineChartView_gridColor, Color.GRAY);

        float dashWidth = a.getDimension(R.styleable.LineChartView_dashWidth, ContextUtils.dpToPx(getContext(), 1));

        highlightColor = a.getColor(R.styleable.LineChartView_highlightColor, Color.LTGRAY);
        highlightWidth = a.getDimension(R.styleable.LineChartView_highlightWidth, ContextUtils.dpToPx(getContext(), 1));

        animated = a.getBoolean(R.styleable.LineChartView_animated, true);

        a.recycle();

        float paddingTop = getPaddingTop();
        float paddingBottom = getPaddingBottom();
        float paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(ContextUtils.dpToPx(getContext(), 1));

        // The layer is software in both branches; only JELLY_BEAN passes the paint to it.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Example: pointRadius 4dp and pointStrokeWidth 1dp give a 5dp margin on every side.
        float offset = pointRadius + pointStrokeWidth;

        contentTop = paddingTop + offset;
        contentBottom = paddingBottom + offset;
        contentLeft = paddingLeft + offset;
        contentRight = paddingRight + offset;

        // Each dash is dashWidth long and each gap five times that. The round cap set in onDraw
        // rounds the dash ends.
        dashEffect = new DashPathEffect(new float[]{1 * dashWidth, 5 * dashWidth}, 0);

        revealAnimator = ValueAnimator.ofFloat(0, 1);
        revealAnimator.addUpdateListener(new AnimationUpdateListener());
        revealAnimator.setInterpolator(new DecelerateInterpolator());
        revealAnimator.setDuration(750);

        // The highlight fades from 255 to 0 linearly over 500 ms, after a 2000 ms delay.
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.addUpdateListener(new AnimationUpdateListener());
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setStartDelay(2000);
        fadeAnimator.setDuration(500);

        // Clears the selection and invalidates. values is still null, so onDraw draws nothing.
        setData(null);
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
        super.onDraw(canvas);

        // Nothing is drawn until setData has received a non-null array.
        if (values == null) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(dashEffect);
        paint.setColor(gridColor);

        for (int i = 0; i < gridLineCount; i++) {
            canvas.drawLine(
                    contentLeft,
                    gridY[i],
                    contentLeft + chartWidth,
                    gridY[i],
                    paint
            );
        }

        // Removes the dash so the data line is drawn solid.
        paint.setPathEffect(null);

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(linePath, paint);

        // The bar is drawn before the circles, so the points are painted on top of it.
        if (selectedIndex >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(highlightWidth);
            paint.setColor(highlightColor);
            paint.setAlpha(highlightAlpha);
            float highlightX = contentLeft + selectedIndex * stepX;
            canvas.drawLine(highlightX, contentTop, highlightX, contentTop + chartHeight, paint);
        }

        paint.setStrokeWidth(pointStrokeWidth);
        float cx, cy;

        for (int i = 0; i < values.length; i++) {
            cx = contentLeft + i * stepX;
            // Example: maxValue 100, value 25 and chartHeight 200 give cy = contentTop + 75 * 200
            // / 100 = contentTop + 150.
            cy = contentTop + (maxValue - values[i]) * chartHeight / maxValue;

            // setColor replaces the paint's alpha with the color's own alpha, so highlightAlpha
            // affects only the bar and not this filled circle.
            if (selectedIndex == i) {
                paint.setColor(highlightColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(cx, cy, pointRadius, paint);

            } else {
                // A fill color of Color.TRANSPARENT skips the fill pass and leaves only the
                // outlined ring.
                if (pointFillColor != Color.TRANSPARENT) {
                    paint.setColor(pointFillColor);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, pointRadius, paint);
                }

                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, pointRadius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // stepX, gridY and the path all depend on the chart size, so they are rebuilt by calling
        // setData again. This also clears the selection and restarts the reveal.
        if (h != oldh || w != oldw) {
            chartWidth = getWidth() - contentLeft - contentRight;
            chartHeight = getHeight() - contentTop - contentBottom;
            setData(values); // reset
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (listener == null || values == null) return false;

        float x = event.getX();
        float y = event.getY();

        // A touch outside the plot, or a lifted finger, ends the interaction. The right bound
        // allows touches in the point margin.
        if (y < contentTop || y > getHeight() - contentBottom || x < contentLeft || x > (getWidth() - paddingRight)
                || event.getAction() == MotionEvent.ACTION_UP) {

            // Hands touch interception back to the parent once the gesture ends.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            if (x >= 0) {
                fadeAnimator.start();
            }

            return false;
        }

        // Stops the parent from intercepting move events while the user drags across points.
        getParent().requestDisallowInterceptTouchEvent(true);

        // Update point selection
        selectedIndex = Math.min((int) ((x - contentLeft + stepX / 2) / stepX), values.length - 1);
        // The index above rounds to the nearest point and is capped at the last one. Example:
        // stepX 50 and x - contentLeft = 70 give (70 + 25) / 50 = 1.9, so index 1.
        listener.onPointSelected(selectedIndex);

        // The fade is cancelled and started again at full alpha, so the bar stays visible for the
        // 2 s delay after the last move.
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }

        highlightAlpha = 255;
        fadeAnimator.start();

        invalidate();
        return true;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Rebuilds every derived drawing value from values and the current chart size, then starts or
     * ends the reveal.
     */
    public void setData(long[] values) {
        selectedIndex = -1;

        if (values == null) {
            invalidate();
            return;
        }

        this.values = values;

        maxValue = 0;

        if (this.values.length > 0)
            for (long l : this.values) if (l > maxValue) maxValue = l;
        // The floor of 10 keeps small or all-zero data low on the chart and keeps the divisor
        // nonzero. Example: {0, 3} gives maxValue 10, so 3 is drawn 30% up from the bottom.
        if (maxValue < 10) maxValue = 10;

        // A single value uses the full chart width as its step.
        stepX = this.values.length > 1 ? chartWidth / (this.values.length - 1) : chartWidth;
        // Example: five grid lines and chartHeight 200 give a spacing of 50, with lines at 0, 50,
        // 100, 150 and 200 below contentTop.
        float stepY = chartHeight / (gridLineCount - 1);
        gridY = new float[gridLineCount];

        for (int i = 0; i < gridLineCount; i++) {
            gridY[i] = contentTop + i * stepY;
        }

        linePath = new Path();
        if (this.values.length > 0) {
            linePath.moveTo(contentLeft, contentTop + (maxValue - this.values[0]) * chartHeight / maxValue);

            for (int i = 1; i < this.values.length; i++) {
                linePath.lineTo(contentLeft + i * stepX, contentTop + (maxValue - this.values[i]) * chartHeight / maxValue);
            }

            // Carries the path to the right edge at the last value's height. With one value this
            // draws a flat line across the chart.
            linePath.lineTo(
                    contentLeft + chartWidth,
                    contentTop + (maxValue - this.values[this.values.length - 1]) * chartHeight / maxValue
            );
        }

        // end() jumps straight to the final value when animation is off.
        revealAnimator.cancel();

        if (animated)
            revealAnimator.start();
        else
            revealAnimator.end();
    }

    public void setListener(PointSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Color.TRANSPARENT turns off the fill inside unselected points.
     */
    public void setPointColor(int pointColor) {
        pointFillColor = pointColor;
        invalidate();
    }

    public interface PointSelectionListener {
        public void onPointSelected(int index);

        public void onHighlightFaded();
    }

    /**
     * Both animators share this listener. Only fade updates change state; reveal updates just
     * schedule a redraw.
     */
    private final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private AnimationUpdateListener() {
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            if (animation == fadeAnimator) {
                highlightAlpha = (Integer) fadeAnimator.getAnimatedValue();

                if (highlightAlpha == 0) {
                    selectedIndex = -1;
                    if (listener != null) listener.onHighlightFaded();
                }

                ViewCompat.postInvalidateOnAnimation(LineChartView.this);
            } else {
                ViewCompat.postInvalidateOnAnimation(LineChartView.this);
            }
        }
    }
}
