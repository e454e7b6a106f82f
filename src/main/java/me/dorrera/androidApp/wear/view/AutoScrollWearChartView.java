/*
 * Draws a stroked line through random values and scrolls it left by scrollStep on each frame, as
 * an endless animated chart. onSizeChanged sizes the value array to the padded width and fills it
 * through randomizeValues, and updatePath turns the values into a Path. onDraw shifts that path by
 * scrollOffset and, each time a full spacing has scrolled past, drops the leftmost value and adds
 * a new random one at the right. onDraw schedules its own next frame, so the animation keeps
 * running while the view is drawn.
 */
package me.dorrera.androidApp.wear.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import me.dorrera.androidApp.R;

import java.util.Random;


public class AutoScrollWearChartView extends View {

    private float chartWidth, chartHeight;

    private Path path;

    private Paint paint;

    private int lineColor;
    private float strokeWidth;
    private float scrollStep;
    private float pointSpacing;

    private float paddingTop, paddingBottom, paddingLeft, paddingRight;

    private RectF clipBounds;

    private Random random;

    /**
     * Each value is in [0, 1) from Random.nextFloat and is scaled by chartHeight, so 0 sits at the
     * top padding and values near 1 sit near the bottom.
     */
    private float[] values;

    /**
     * Horizontal shift applied to the path in onDraw. It falls by scrollStep on each frame and
     * rises by pointSpacing whenever a value is recycled.
     */
    private float scrollOffset;

    public AutoScrollWearChartView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public AutoScrollWearChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public AutoScrollWearChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        final float density = getResources().getDisplayMetrics().density;

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoScrollWearChartView, defStyleAttr, 0);
        lineColor = a.getColor(R.styleable.AutoScrollWearChartView_lineColor, Color.BLUE);
        strokeWidth = a.getDimension(R.styleable.AutoScrollWearChartView_strokeWidth, 1 * density);
        pointSpacing = a.getDimension(R.styleable.AutoScrollWearChartView_pointSpacing, 16 * density);
        scrollStep = a.getDimension(R.styleable.AutoScrollWearChartView_scrollStep, 2 * density);

        a.recycle();

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(lineColor);

        if (Build.VERSION.SDK_INT == 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        random = new Random();
        path = new Path();
    }

    private void updatePath() {
        path.reset();

        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                // Path x starts at paddingLeft and steps by pointSpacing; all scrolling comes from
                // the canvas translation in onDraw.
                path.moveTo(paddingLeft, paddingTop + values[i] * chartHeight);
            } else {
                path.lineTo(paddingLeft + i * pointSpacing, paddingTop + values[i] * chartHeight);
            }
        }
    }

    public final synchronized void randomizeValues() {
        // Needs values, which onSizeChanged allocates before calling this. Integer division sets
        // the start offset: with 8 values, (3 * 8) / 4 = 6, so the line starts six spacings
        // further right and scrolls into view.
        scrollOffset = paddingLeft + pointSpacing * ((3 * values.length) / 4);
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextFloat();
        }
        updatePath();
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

        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);

        scrollOffset -= scrollStep;

        if (scrollOffset < paddingLeft - pointSpacing) {
            // Drops the oldest value and shifts the rest one slot left. Adding pointSpacing back
            // to the offset keeps the remaining points where they were on screen.
            System.arraycopy(values, 1, values, 0, values.length - 1);
            scrollOffset += pointSpacing;
            values[values.length - 1] = random.nextFloat();
            updatePath();
        }

        canvas.save();
        // Limits drawing to the padded chart area.
        canvas.clipRect(clipBounds);
        canvas.translate(scrollOffset, 0);
        canvas.drawPath(path, paint);
        canvas.restore();

        postInvalidateOnAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // On the first layout oldw and oldh are 0, so this block runs. After that it runs only on
        // a real size change, which throws away the old values and starts a new random line.
        if (!(oldh == h && oldw == w)) {
            chartWidth = getWidth() - paddingLeft - paddingRight;
            chartHeight = getHeight() - paddingTop - paddingBottom;

            clipBounds = new RectF(paddingLeft, paddingTop, paddingLeft + chartWidth, paddingTop + chartHeight);

            values = new float[1 + (int) Math.ceil(chartWidth / pointSpacing)];
            randomizeValues();
        }
    }

    /**
     * Shows on the next frame, because onDraw reapplies lineColor to the paint every time it
     * draws.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
