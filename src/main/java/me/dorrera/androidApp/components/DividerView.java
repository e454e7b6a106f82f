package me.dorrera.androidApp.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.shared.common.utils.Dimens;
import app.shared.core.extensions.ResourceUtils;

import me.dorrera.androidApp.R;

/**
 * Dashed divider line, horizontal (orientation 0) or vertical, styled from attributes.
 */
public final class DividerView extends View {
    public int dividerColor;
    public int gapLength;
    public int dashLength;
    public int strokeWidth;
    public final Paint paint;
    public final Path path;
    public int orientation;

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // These defaults are only fallbacks. Each is replaced when the matching attribute is set.
        this.dividerColor = ResourceUtils.getColor(context, R.color.divider);
        Dimens dimens = Dimens.INSTANCE;
        this.gapLength = Dimens.dpToPx(context, 3);
        this.dashLength = Dimens.dpToPx(context, 1);
        this.strokeWidth = Dimens.dpToPx(context, 1);
        this.paint = new Paint();
        this.path = new Path();

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
        this.dividerColor = values.getColor(R.styleable.DividerView_dividerColor, this.dividerColor);
        this.gapLength = values.getDimensionPixelSize(R.styleable.DividerView_gapLength, this.gapLength);
        this.dashLength = values.getDimensionPixelSize(R.styleable.DividerView_dashLength, this.dashLength);
        this.strokeWidth = values.getDimensionPixelSize(R.styleable.DividerView_strokeWidth, this.strokeWidth);
        this.orientation = values.getInt(R.styleable.DividerView_dividerOrientation, 0);
        values.recycle();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.dividerColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        // Alternates dashLength on and gapLength off, starting with a dash. With the defaults that
        // is 1dp drawn, then 3dp skipped.
        this.paint.setPathEffect(new DashPathEffect(new float[]{(float) this.dashLength, (float) this.gapLength}, 0.0F));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // On API 28 and above, drawLine through the view's center. Below that, a Path along the
        // top or left edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            float stopY;
            float startX;
            float stopX;
            Paint linePaint;
            float startY;

            // Orientation 0 draws a horizontal line through the middle, otherwise a vertical one
            if (this.orientation == 0) {
                // Example: a height of 10px puts the horizontal line at y = 5.
                stopY = (float) this.getHeight() * 0.5F;
                if (canvas == null) {
                    return;
                }

                startX = 0.0F;
                stopX = (float) this.getWidth();
                linePaint = this.paint;
                startY = stopY;
            } else {
                stopX = (float) this.getWidth() * 0.5F;
                if (canvas == null) {
                    return;
                }

                startY = 0.0F;
                stopY = (float) this.getHeight();
                linePaint = this.paint;
                startX = stopX;
            }
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        } else {
            // Reset so segments from earlier draws do not accumulate in the reused Path.
            this.path.reset();
            // The stroke is centered on this edge, so only half its width falls inside the view.
            this.path.moveTo(0.0F, 0.0F);
            if (this.orientation == 0) {
                this.path.lineTo((float) this.getWidth(), 0.0F);
            } else {
                this.path.lineTo(0.0F, (float) this.getHeight());
            }

            if (canvas != null) {
                canvas.drawPath(this.path, this.paint);
            }
        }

    }
}
