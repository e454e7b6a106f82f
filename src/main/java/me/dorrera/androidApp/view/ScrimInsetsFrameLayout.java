/*
 * A FrameLayout that stores the system window insets passed to fitSystemWindows. It paints a
 * drawable over the four inset strips (top, bottom, left and right) on top of its children, and
 * passes the insets to an optional callback. Nothing is painted until insets have arrived and the
 * drawable attribute is set.
 */
package me.dorrera.androidApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.dorrera.androidApp.R;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    private InsetsCallback insetsCallback;

    /**
     * Reused for every strip, so draw allocates no rectangles.
     */
    private Rect temp;
    /**
     * Null until the first fitSystemWindows call.
     */
    private Rect insets;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        temp = new Rect();
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        temp = new Rect();
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        temp = new Rect();
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, 0);

        if (a != null) {
            scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
            a.recycle();
            // Sets the no-drawing flag. fitSystemWindows clears it again when a drawable exists.
            setWillNotDraw(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the scrim strips cover them.
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (insets != null && scrimDrawable != null) {
            int saveCount = canvas.save();

            // Offsets the scroll, so the strips stay fixed to the view's edges while the content
            // scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            temp.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(temp);
            scrimDrawable.draw(canvas);

            // Bottom
            temp.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(temp);
            scrimDrawable.draw(canvas);

            // Left
            temp.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(temp);
            scrimDrawable.draw(canvas);

            // Right
            temp.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(temp);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps a copy of the passed Rect, so later changes to that object do not affect what draw
        // uses.
        this.insets = new Rect(insets);

        setWillNotDraw(scrimDrawable == null);

        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the drawable's invalidations reach this view. The link is removed on detach.
        if (scrimDrawable != null) scrimDrawable.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) scrimDrawable.setCallback(null);
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
        public void onInsetsChanged(Rect rect);
    }
}
