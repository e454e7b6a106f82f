/*
 * Draws a row of equal-width rounded bars, each over a full-height track in trackColor, with a
 * label centered below each bar. setData scales the values so the largest fills the chart height
 * and stores each bar's full height. onSizeChanged recomputes the chart size and calls setData
 * again, which also restarts the grow animation. onDraw multiplies every stored height by the
 * animator's progress, so the bars rise from the bottom together.
 */
package me.dorrera.androidApp.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

public class IntervalChartView extends View {
	private float labelHeight;
	/**
	 * Space between bars, with half of it at each outer end, and also between the bar bottoms and
	 * the labels.
	 */
	private float barGap;
	/**
	 * Reused for every bar; its bottom is shared by all of them.
	 */
	private RectF barRect;

	private String[] labels;
	private Paint paint;

	private int labelColor;
	private int barColor, trackColor;

	private ValueAnimator animator;

	private float topPadding;
	/**
	 * Space reserved below the chart for the label row and the bottom padding.
	 */
	private float bottomOffset;
	private float barWidth;
	private float chartWidth;
	private float chartHeight;
	private float paddingLeft;
	private float paddingRight;
	private float cornerRadius;

	/**
	 * Full-scale bar heights in px, one per value.
	 */
	private float[] barHeights;
	private int[] values;
	private boolean animated;

	public IntervalChartView(final Context context) {
		super(context);
		applyAttributes(null, 0);
	}

	public IntervalChartView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public IntervalChartView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void applyAttributes(final AttributeSet attrs, final int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(
			attrs, R.styleable.IntervalChartView, defStyle, 0);

		barGap = a.getDimension(R.styleable.IntervalChartView_barGap, ContextUtils.dpToPx(getContext(), 8));
		labelColor = a.getColor(R.styleable.IntervalChartView_labelColor, Color.BLACK);
		float labelFontSize = a.getDimension(R.styleable.IntervalChartView_labelTextSize, ContextUtils.dpToPx2(getContext(), 12));
		barColor = a.getColor(R.styleable.IntervalChartView_barColor, Color.BLACK);
		trackColor = a.getColor(R.styleable.IntervalChartView_trackColor, Color.TRANSPARENT);
		cornerRadius = a.getDimension(R.styleable.IntervalChartView_cornerRadius, ContextUtils.dpToPx(getContext(), 4));
		animated = a.getBoolean(R.styleable.IntervalChartView_animated, true);

		a.recycle();

		float paddingTop = getPaddingTop();
		float paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();

		paint = new Paint();
		paint.setStrokeWidth(ContextUtils.dpToPx(getContext(), 1));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(labelFontSize);
		barRect = new RectF();

		// Figure out the height of the text, making sure that we measure text
		// that uses all parts of the font (in this case a 0-9), to make sure we use the
		// maximum height needed, and not what happens to be used for the current strings we have
		final Rect textBounds = new Rect();
		final char[] font = "0123456789".toCharArray();
		paint.setTextSize(labelFontSize);
		paint.getTextBounds(font, 0, font.length, textBounds);
		// Places the label baseline and sizes the bottom reserve.
		labelHeight = textBounds.height();

		topPadding = paddingTop;
		// For example label height 30, bottom padding 10 and gap 16 reserve 48 px.
		bottomOffset = labelHeight + paddingBottom + barGap / 2;

		animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new IntervalInvalidateListener());
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(800);

		// Starts empty, so nothing is drawn until data is set.
		setData(null, null);
	}

	public final void setData(String[] labels, int[] values) {
		this.labels = labels;
		this.values = values;

		if (this.labels == null || this.values == null) {
			invalidate();
			return;
		}

		// Each value gets an equal slot minus one gap; for example 400 px, 5 values and a gap of
		// 16 give bars 64 px wide.
		barWidth = chartWidth / this.values.length - barGap;

		int maxValue = 0;
		for (int value : this.values) if (value > maxValue) maxValue = value;
		// A floor of 1 avoids dividing by zero when no value is above zero.
		if (maxValue == 0) maxValue = 1;

		barHeights = new float[this.values.length];

		int i = 0;

		for (int value : this.values) {
			// For example value 3, max 6 and chart height 200 give a 100 px bar.
			barHeights[i++] = value * chartHeight / maxValue;
		}

		// cancel restarts a running animation from 0; end leaves the bars at full height without
		// animating.
		animator.cancel();
		if (animated) {
			animator.start();
		} else {
			animator.end();
		}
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
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (values == null || labels == null) {
			return;
		}

		float progress = 1.0f;

		if (animator != null && animator.isRunning()) {
			progress = (Float) animator.getAnimatedValue();
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		barRect.bottom = topPadding + chartHeight;

		for (int i = 0; i<values.length; i++) {
			// Slot i starts half a gap in; for example padding 0, gap 16 and width 64 put bar 2 at
			// 8 + 2 * 80 = 168.
			barRect.left = paddingLeft + barGap / 2  + i * (barWidth + barGap);
			barRect.right = barRect.left + barWidth;

			// The track fills the full height first and the bar is painted over it.
			barRect.top = topPadding;
			paint.setColor(trackColor);
			canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

			barRect.top = topPadding + chartHeight - barHeights[i] * progress;
			paint.setColor(barColor);
			canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
		}

		// Loops over labels rather than values, using the same slot positions.
		for (int i=0; i<labels.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(labelColor);
			float x = paddingLeft + barGap / 2 + barWidth / 2 + i * (barWidth + barGap);
			// The baseline sits half a gap below the chart bottom plus one label height.
			canvas.drawText(labels[i], x, topPadding + chartHeight + barGap / 2 + labelHeight, paint);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Chart size is the view size minus padding and the label reserve; setData then recomputes
		// bar widths and heights.
		if (oldh != h || oldw != w) {
			chartWidth = getWidth() - paddingLeft - paddingRight;
			chartHeight = getHeight() - topPadding - bottomOffset;

			// Invalidate data
			setData(labels, values);
		}
	}

	/** Enables or disables the bar animation used when data is set */
	public void setAnimated(boolean animated) {
		// Read only by setData, so it applies from the next data or size change.
		this.animated = animated;
	}

	/**
	 * Redraws each frame so onDraw picks up the new progress.
	 */
	private final class IntervalInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public final void onAnimationUpdate(final ValueAnimator animation) {
			invalidate();
		}
	}
}
