/*
 * Draws one filled circle in a color set by a style attribute. The circle is centered in the
 * padded area with a radius of half the smaller content dimension. onSizeChanged computes this
 * geometry and the getters expose it.
 */
package me.dorrera.androidApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.dorrera.androidApp.R;

public class SimpleCircleView extends View {

    private Paint paint;
    private float centerX, centerY, radius;

    public SimpleCircleView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SimpleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public SimpleCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleCircleView,
                defStyle, 0);

        int color = a.getColor(R.styleable.SimpleCircleView_color, Color.BLACK);

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setColor(color);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();

        centerX = contentWidth / 2f + getPaddingLeft();
        centerY = contentHeight / 2f + getPaddingTop();
        // Example: content 100 by 60 gives radius 30, centered at 50 and 30 past the padding.
        radius = contentWidth < contentHeight ? contentWidth / 2f : contentHeight / 2f;
    }

    /**
     * Invalidates so the new color appears on the next draw.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
