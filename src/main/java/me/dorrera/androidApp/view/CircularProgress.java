/*
 * A circular progress view that runs in two modes. In progress mode it animates a filled arc from
 * currentAngle toward the angle matching progress/total and draws the rest of the ring in the
 * background colour. In indeterminate mode it draws one full ring whose inner and outer edges come
 * from two separately animated values, contractValue and expandValue. Every animator reports to
 * this view: onAnimationUpdate copies the animated value into a field and schedules a redraw, and
 * onAnimationEnd may switch to indeterminate mode or notify a CycleListener. onSizeChanged must
 * run before onDraw, because it creates center.
 */
package me.dorrera.androidApp.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.util.ArcDrawer;
import me.dorrera.util.ContextUtils;

/**
 * The view is its own update and end listener for every animator; the handlers tell the animators
 * apart by reference.
 */
public class CircularProgress extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private int backgroundColor;

    private int foregroundColor;

    public int total;

    private long duration;

    private float strokeWidth;

    public float innerRadius;

    private float radius;

    public float outerRadius;

    private PointF center;

    private Paint paint;

    /** Current progress in degrees (0 - 360) */
    public float currentAngle;

    private float alpha;

    /**
     * Only progressAnimator is created here; expandAnimator and contractAnimator must be assigned
     * before startIndeterminate runs.
     */
    public ValueAnimator progressAnimator, expandAnimator, contractAnimator;

    private boolean indeterminate;

    public boolean restartOnComplete;

    /**
     * expandValue and contractValue are the outer and inner edges of the indeterminate ring, in
     * pixels from the center.
     */
    public float contractValue, expandValue, targetAngle;

    public CycleListener cycleListener;

    private ProgressListener progressListener;

    /**
     * Constructor for code instantiation
     */
    public CircularProgress(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    /**
     * Constructor for XML instantiation
     */
    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    /**
     * Constructor for inherited classes and style parameters
     */
    public CircularProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
    }

    /**
     *  Initialise variables and get values for XML
     */
    private void applyAttributes(Context context, AttributeSet attributes, int defaultStyle) {
        TypedArray array = context.obtainStyledAttributes(
            attributes, R.styleable.CircularProgress, defaultStyle, 0
        );
        // The defaults are an 8dp stroke, opaque black progress and a fully transparent background.
        strokeWidth = array.getDimension(R.styleable.CircularProgress_strokeWidth, ContextUtils.dpToPx(context, 8.0F));
        // An unset background is transparent, so by default only the foreground arc shows.
        foregroundColor = array.getColor(R.styleable.CircularProgress_foregroundColor, 0xFF000000);
        backgroundColor = array.getColor(R.styleable.CircularProgress_backgroundColor, 0x00000000);
        duration = 1000;
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        currentAngle = 0;
        alpha = 1;

        // A decelerating curve makes each sweep toward a new target slow down as it arrives.
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        progressAnimator = new ValueAnimator();
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(interpolator);
        progressAnimator.addUpdateListener(this);
        progressAnimator.addListener(this);
    }

    /**
     * Set indeterminate mode: The stroke will contract and expand continuously.
     *
     */
    public final void startIndeterminate() {
        // The flag guards against starting the indeterminate animators twice; nothing in this
        // class clears it.
        if (!indeterminate) {
            indeterminate = true;
            contractAnimator.start();
            expandAnimator.start();
        }
    }

    /**
     * @return Background (unfilled circle) colour
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return Foreground (progress) colour
     */
    public int getForegroundColor() {
        return foregroundColor;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        /* Stub function */
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        /* Stub function */
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        /* Stub function */
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // With restartOnComplete set, finishing a progress sweep hands the view over to
        // indeterminate mode.
        if (restartOnComplete && animation == progressAnimator) {
            startIndeterminate();
        }

        if (animation == expandAnimator || animation == contractAnimator) {
            if (cycleListener != null) {
                // true means the contracting animator finished and false means the expanding one
                // did.
                cycleListener.onCycleEnd(animation == contractAnimator);
            }
        }
    }

    /**
     * On animation update, set new angle and invalidate view so that it can be redrawn
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == progressAnimator) {
            // Each animator feeds a different field, and onDraw reads those fields on the next
            // frame.
            currentAngle = (Float)animation.getAnimatedValue();
        } else if (animation == expandAnimator) {
            expandValue = (Float)animation.getAnimatedValue();
        } else if (animation == contractAnimator) {
            contractValue = (Float)animation.getAnimatedValue();
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indeterminate) {
            // The ring runs from contractValue to expandValue: with 20 and 30 the stroke is 10
            // wide and its centre line has radius 25.
            float difference = expandValue - contractValue;
            float strokeWidth = difference, radius = contractValue + (difference / 2);

            paint.setColor(foregroundColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(center.x, center.y, radius, paint);
        } else {
            paint.setColor(backgroundColor);
            paint.setStrokeWidth(strokeWidth);
            // setColor also resets the paint's alpha, so alpha is reapplied each time, scaled by
            // the colour's own alpha.
            paint.setAlpha((int)(alpha * Color.alpha(backgroundColor)));

            // Draw the unfilled remainder of the circle as background
            ArcDrawer.drawArc(canvas, center, radius, -90 + currentAngle, 360 - currentAngle, paint);

            // At zero progress only the background ring is drawn.
            if (currentAngle > 0) {
                paint.setColor(foregroundColor);
                paint.setAlpha((int)(alpha * Color.alpha(foregroundColor)));
                ArcDrawer.drawArc(canvas, center, radius, -90, currentAngle, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float paddingLeft = (float)getPaddingLeft();
        float paddingRight = (float)getPaddingRight();
        float paddingTop = (float)getPaddingTop();
        float paddingBottom = (float)getPaddingBottom();

        float contentWidth = w - paddingLeft - paddingRight;
        float contentHeight = h - paddingTop - paddingBottom;
        // The smaller content side sets the size so the ring fits. With 200x100, padding 10 and an
        // 8px stroke, the content is 180x80, radius 36, center (100, 50), inner 32 and outer 40.
        float smallestDimension = contentWidth < contentHeight ? contentWidth : contentHeight;

        // Subtracting half the stroke keeps the stroke's outer edge inside the content area.
        radius = (smallestDimension / 2) - (strokeWidth / 2);
        center = new PointF(contentWidth / 2 + paddingLeft, contentHeight / 2 + paddingTop);
        innerRadius = radius - (strokeWidth / 2);
        outerRadius = radius + (strokeWidth / 2);
    }

    /**
     * Set the duration of the animation sweeping through progress
     */
    public void setAnimatorAngleDuration(long duration) {
        // Negative durations are stored as 0.
        this.duration = duration >= 0 ? duration : 0;
        if (progressAnimator != null) {
            progressAnimator.setDuration(this.duration);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // This only stores the colour used for the unfilled ring; it doesn't call the superclass,
        // so the view's own background is left alone.
        backgroundColor = color;
    }

    /**
     * Foreground progress bar color
     */
    public void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    /**
     * Current progress on the scale of 0 to total
     */
    public void setProgress(int currentProgress) {
        // Once restartOnComplete is set, progress updates are ignored.
        if (restartOnComplete) return;
        if (currentProgress < 0) currentProgress = 0;
        // Clamping keeps the angle within 0 to 360: with total 4, progress 3 gives 270 degrees and
        // progress 7 is clamped to 4, giving 360.
        if (currentProgress > total) currentProgress = total;

        if (total > 0) {
            targetAngle = 360 * (float)currentProgress / (float)total;
            // Cancelling first and starting from currentAngle lets a new target take over
            // mid-sweep without a jump.
            progressAnimator.cancel();
            progressAnimator.setFloatValues(currentAngle, targetAngle);
            progressAnimator.start();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Set the total number this indicator will count up to
     */
    public void setTotal(int total) {
        if (restartOnComplete) return;
        if (total < 0) total = 0;
        // This runs while the old total is still set, so the reset to zero uses the previous scale
        // and does nothing when that total is 0.
        setProgress(0);

        this.total = total;
        // invalidate() redraws the view; any sweep back to zero keeps animating on its own.
        this.invalidate();
    }

    public interface CycleListener {
        /**
         * Called each time the expand or contract animator ends.
         */
        public void onCycleEnd(boolean wasContracting);
    }

    public interface ProgressListener {

    }
}
