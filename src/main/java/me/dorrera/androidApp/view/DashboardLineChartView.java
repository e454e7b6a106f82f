/*
 * Draws a line chart of long values over dates, with dashed horizontal grid lines, date ticks
 * under chosen points, and a touch tooltip showing the value and date of the nearest point.
 * setData works out the scale, x step, tick labels, grid positions and path from the data and the
 * current chart size, so onSizeChanged recomputes that size and calls setData again. onDraw reads
 * the line animator's progress to grow the path and ticks from the baseline, and reads the fade
 * animator's alpha for the tooltip. When a scrub ends the fade runs, and its end clears the
 * selection and informs the listener.
 */
package me.dorrera.androidApp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;

public class DashboardLineChartView extends View {

	/**
	 * The color of the grid lines. Unused if gridLineCount == 0
	 */
	private int gridColor;

	/**
	 * The number of grid lines to draw
	 */
	private int gridLineCount;

	/**
	 * The y positions of the grid lines
	 */
	private float[] gridYs;

	/**
	 * Width of grid lines, tick marks and the scrub line, and the unit of the dash pattern: one
	 * width drawn, five widths skipped.
	 */
	private float strokeWidth;
	/**
	 * Gap between the chart area and the text rows above and below it; ticks and the scrub line
	 * reach half of it beyond the chart.
	 */
	private float labelMargin;

	/**
	 * Both paints are shared by every drawing step, so onDraw sets color, width, alpha and effects
	 * before each use instead of relying on earlier state.
	 */
	private Paint linePaint, textPaint;
	private PathEffect dashEffect;

	/**
	 * lineAnimator yields progress from 0 to 1 for the grow-in; fadeAnimator yields the tooltip
	 * alpha from 255 down to 0.
	 */
	private ValueAnimator lineAnimator, fadeAnimator;

	/**
	 * The line color
	 */
	private int accentColor;

	/**
	 * The height of the labels in px
	 */
	private float textHeight;

	/**
	 * The width of the line in px
	 */
	private float lineWidth;

	/**
	 * The y position of the top of the chart area in px
	 */
	private float chartTop;

	/**
	 * The height of the chart area in px
	 */
	private float chartHeight;

	/**
	 * Margin between the bottom of the view and the chart area
	 */
	private float bottomMargin;

	/**
	 * Copied from the view padding once in applyAttributes and used for all later layout math.
	 */
	private float paddingTop;
	private float paddingLeft;
	private float paddingRight;

	/**
	 * The space reserved above the chart for the tooltip text in px
	 */
	private float topInset;

	/**
	 * animated decides whether setData plays or skips the grow-in; noData is set when no value is
	 * above zero, which shows the NO DATA text and makes touches fall through.
	 */
	private boolean animated;
	private boolean noData;

	/**
	 * The number of pixels between two chart items
	 */
	private float xStep;

	/**
	 * The width of the chart area
	 */
	private float chartWidth;

	/**
	 * Tick labels keyed by data index; only indices chosen in setData have an entry.
	 */
	private SparseArray<String> labels;

	/**
	 * Largest value, starting from 0 so zero or negative values never raise it; every y position
	 * divides by it.
	 */
	private long maxValue;

	/**
	 * Long weekday-and-date pattern used for the tooltip date.
	 */
	private SimpleDateFormat dateFormat;

	// The data
	private Date[] dates;
	/**
	 * Parallel to dates: index i of both arrays describes the same point.
	 */
	private long[] values;

	/**
	 * Full-height line through every point, in view coordinates.
	 */
	private Path linePath;

	/**
	 * Only its bottom matters, as the pivot y of the vertical scale in onDraw; with an x scale of
	 * 1 the pivot x has no effect.
	 */
	private RectF chartBounds;

	/**
	 * Reused on every animation frame; animatedPath receives the scaled copy of linePath.
	 */
	private Matrix scaleMatrix;

	private Path animatedPath;

	// Tooltip data
	private float selectedPosition;
	/**
	 * x of the data point nearest the touch, where the scrub line is drawn.
	 */
	private float selectedX;

	private String tooltipValueText;
	/**
	 * Widths are measured once per touch so onDraw can keep the text inside the view.
	 */
	private float tooltipTextWidth;

	private String tooltipDate;
	private float tooltipDateWidth;

	private TooltipVisibilityListener tooltipListener;

	/**
	 * Receives true on each touch event handled inside the chart and false when the tooltip fade
	 * ends.
	 */
	public interface TooltipVisibilityListener {
		void onTooltipVisibilityChanged(boolean active);
	}

	/**
	 * Every constructor ends in applyAttributes, which reads styling and puts the view in its
	 * empty state.
	 */
	public DashboardLineChartView(Context context) {
		super(context);
		applyAttributes(null, 0);
	}

	public DashboardLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public DashboardLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	/**
	 * Spaces gridLineCount lines evenly from chartTop to the chart bottom, both ends included; for
	 * example a height of 200 and 5 lines give a gap of 50 and lines at 0, 50, 100, 150 and 200
	 * below chartTop. It reads the current chartHeight, so onSizeChanged reruns it through
	 * setData.
	 */
	private void computeGridLines() {
		float gridLineWidth = chartHeight / (gridLineCount - 1);
		gridYs = new float[gridLineCount];
		for (int i=0; i<gridLineCount; i++) {
			gridYs[i] = chartTop + i * gridLineWidth;
		}
	}

	@SuppressLint("NewApi")
	private void applyAttributes(final AttributeSet attrs, final int defStyle) {
		// Each attribute falls back to the default given here when neither the layout nor the
		// style sets it.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardLineChartView, defStyle, 0);

		int labelTextColor = a.getColor(R.styleable.DashboardLineChartView_labelTextColor, 0xFF444444);
		float labelTextSize = a.getDimension(R.styleable.DashboardLineChartView_labelTextSize, ContextUtils.dpToPx2(getContext(), 16));
		labelMargin = a.getDimension(R.styleable.DashboardLineChartView_labelMargin, ContextUtils.dpToPx2(getContext(), 16));
		lineWidth = a.getDimension(R.styleable.DashboardLineChartView_lineWidth, ContextUtils.dpToPx(getContext(), 1));
		accentColor = a.getColor(R.styleable.DashboardLineChartView_accentColor, Color.BLACK);
		gridLineCount = a.getInteger(R.styleable.DashboardLineChartView_gridLineCount, 5);
		gridColor = a.getColor(R.styleable.DashboardLineChartView_gridColor, 0xFF888888);
		strokeWidth = a.getDimension(R.styleable.DashboardLineChartView_strokeWidth, ContextUtils.dpToPx(getContext(), 1));
		animated = a.getBoolean(R.styleable.DashboardLineChartView_animated, true);

		a.recycle();

		paddingTop = getPaddingTop();
		float paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		linePaint = new Paint();
		textPaint = new Paint();

		// The whole view is drawn in software; on API level 16 exactly, the line paint is also
		// passed as the layer paint.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(LAYER_TYPE_SOFTWARE, linePaint);
		} else {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);

		// Figure out the height of the text, making sure that we measure text
		// that uses all parts of the font (in this case an ABCDEFG...), to make sure we
		// use the maximum height needed, and not what happens to be used for
		// the current strings we have
		final Rect textBounds = new Rect();
		final char[] font = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		textPaint.setColor(labelTextColor);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(labelTextSize);
		textPaint.getTextBounds(font, 0, font.length, textBounds);
		textHeight = textBounds.height();

		// Create a path effect that will draw dashes
		dashEffect = new DashPathEffect(new float[] { strokeWidth * 1.0f, strokeWidth * 5 }, 0);

		// Pre-select no position
		selectedPosition = -1;

		// Calculate additional padding
		topInset = textHeight;
		// Top reserve is one text row for the tooltip value plus labelMargin; for example padding
		// 0, text height 40 and margin 48 put the chart top at 88.
		chartTop = paddingTop + topInset + labelMargin;
		// Bottom reserve holds the row of tick labels or the tooltip date below the chart.
		bottomMargin = paddingBottom + textHeight + labelMargin;

		// Determine date format
		final Locale locale = Locale.getDefault();

		// getBestDateTimePattern exists only from API level 18, so older devices use a fixed
		// pattern: weekday, month and day for the US locale, weekday, day and month elsewhere.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (Locale.US.equals(locale)) {
				dateFormat = new SimpleDateFormat("EEEE, MMMM d", locale);
			} else {
				dateFormat = new SimpleDateFormat("EEEE d MMMM", locale);
			}
		} else {
			dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEEEdMMMM"), locale);
		}

		// The same progress scales the path and the tick heights in onDraw.
		lineAnimator = ValueAnimator.ofFloat(0, 1);
		lineAnimator.addUpdateListener(new ChartInvalidateListener());
		lineAnimator.setInterpolator(new DecelerateInterpolator());
		lineAnimator.setDuration(750);

		// After touches stop, the tooltip stays fully visible for one second and then fades over
		// half a second; ChartAnimatorListener clears it when done.
		fadeAnimator = ValueAnimator.ofInt(255, 0);
		fadeAnimator.setDuration(500);
		fadeAnimator.setStartDelay(1000);
		fadeAnimator.addUpdateListener(new ChartInvalidateListener());
		fadeAnimator.addListener(new ChartAnimatorListener());

		// Null data leaves dates null, so onDraw shows NO DATA until real data arrives.
		setData(null, null);
	}

	private void notifyTooltipVisibility(boolean visible) {
		if (tooltipListener != null) tooltipListener.onTooltipVisibilityChanged(visible);
	}

	/**
	 * Maps each value to y = chartTop + chartHeight - value * chartHeight / maxValue; for example
	 * chartTop 88, height 200, max 100 and value 25 give 238. Needs a non-empty values array and
	 * maxValue above zero, which setData ensures before calling it.
	 */
	private void buildPath() {
		linePath = new Path();
		linePath.moveTo(paddingLeft, chartTop + chartHeight - values[0] * chartHeight / maxValue);
		for (int i=0; i<values.length; i++) {
			float x = paddingLeft + i * xStep;
			float y = chartTop + chartHeight - values[i] * chartHeight / maxValue;
			linePath.lineTo(x, y);
		}
		scaleMatrix = new Matrix();
		chartBounds = new RectF(paddingLeft + chartWidth, chartTop, paddingLeft, chartTop + chartHeight);
		animatedPath = new Path();
	}

	/** Sets the chart data values */
	public final void setData(Date[] dates, long[] values) {
		this.dates = dates;
		this.values = values;

		// A selection from earlier data is dropped so no stale tooltip is drawn.
		selectedPosition = -1;
		noData = false;

		// Check data
		if (this.dates == null || this.values == null) {
			invalidate();
			return;
		}

		maxValue = 0;
		if (this.values.length > 0) {
			for (long value : this.values) {
				if (value > maxValue) maxValue = value;
			}
		}

		// An empty array or one with no value above zero leaves maxValue at 0, and every y
		// position would then divide by zero.
		if (maxValue == 0) {
			noData = true;
		}

		if (noData) {
			invalidate();
			return;
		}

		// Pixels between neighbouring points; for example 600 px and 7 dates give 100 px, and a
		// single date gives 0, so that point sits at the left edge. Before layout chartWidth is 0,
		// and onSizeChanged repeats this.
		xStep = this.dates.length > 1 ? chartWidth / (this.dates.length - 1) : 0;

		// Calculate labels to draw
		final Locale locale = Locale.getDefault();
		labels = new SparseArray<String>();

		// Label density follows the range: over 31 dates label month starts with the short month
		// name, 8 to 31 dates label week starts with day and month, and up to 7 dates label every
		// day with its short weekday.
		if (this.dates.length > 31) {
			final SimpleDateFormat dateLabelFormat = new SimpleDateFormat("MMM", locale);
			final Calendar calendar = Calendar.getInstance(locale);

			for (int i=0; i<this.dates.length; i++) {
				calendar.setTime(this.dates[i]);
				// Only add dates that are the first day of the month
				if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
					labels.put(i, dateLabelFormat.format(this.dates[i]).toUpperCase(locale));
				}
			}
		} else if (this.dates.length > 7) {
			final SimpleDateFormat dateLabelFormat = new SimpleDateFormat("d MMM", locale);
			final Calendar calendar = Calendar.getInstance(locale);

			for (int i=0; i<this.dates.length; i++) {
				calendar.setTime(this.dates[i]);
				// Only add dates that are the first day of the week
				if (calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
					labels.put(i, dateLabelFormat.format(this.dates[i]).toUpperCase(locale));
				}
			}
		} else {
			final SimpleDateFormat dateLabelFormat = new SimpleDateFormat("EEE", locale);

			for (int i=0; i<this.dates.length; i++) {
				labels.put(i, dateLabelFormat.format(this.dates[i]).toUpperCase(locale));
			}
		}

		// Calculate grid lines
		computeGridLines();

		// Build line path
		buildPath();

		// cancel comes first so a running grow-in restarts from 0; end jumps to the final value,
		// and because the animator is then not running, onDraw draws the full path.
		lineAnimator.cancel();
		if (animated) {
			lineAnimator.start();
		} else {
			lineAnimator.end();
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Also reached before any data is set, when dates is null.
		if (dates == null || noData) {
			// Draw no data text
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("NO DATA", paddingLeft + chartWidth / 2, chartTop + chartHeight / 2, textPaint);
			return;
		}

		// Tooltip alpha is 255 unless the fade is running.
		int alpha = 255;

		if (fadeAnimator != null && fadeAnimator.isRunning()) {
			alpha = (Integer) fadeAnimator.getAnimatedValue();
		}

		// Alpha is reset because the tooltip branch of an earlier frame may have left a faded
		// value on both paints.
		linePaint.setAlpha(0xFF);
		textPaint.setAlpha(0xFF);

		linePaint.setAntiAlias(true);
		linePaint.setColor(gridColor);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setPathEffect(dashEffect);

		for (int i=0; i<gridLineCount; i++) {
			canvas.drawLine(paddingLeft, gridYs[i], paddingLeft + chartWidth, gridYs[i], linePaint);
		}

		linePaint.setPathEffect(null);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setColor(accentColor);

		// The path is scaled vertically by progress around the chart bottom, so the line rises
		// from the baseline during the grow-in.
		if (lineAnimator != null && lineAnimator.isRunning()) {
			float progress = (Float) lineAnimator.getAnimatedValue();
			scaleMatrix.reset();
			scaleMatrix.setScale(1, progress, chartBounds.left, chartBounds.bottom);
			linePath.transform(scaleMatrix, animatedPath);
			canvas.drawPath(animatedPath, linePaint);
		} else {
			canvas.drawPath(linePath, linePaint);
		}

		// Draw interval if we're not scrubbing
		if (selectedPosition < 0) {
			float itemAnimationProgress = 1.0f;

			if (lineAnimator != null && lineAnimator.isRunning()) {
				itemAnimationProgress = (Float) lineAnimator.getAnimatedValue();
			}

			textPaint.setTextAlign(Paint.Align.LEFT);

			for (int i=0, count=labels.size(); i<count; i++) {
				int key = labels.keyAt(i);
				String label = labels.get(key);

				// Draw intervals
				linePaint.setAntiAlias(false);
				linePaint.setStrokeWidth(strokeWidth);
				linePaint.setColor(accentColor);
				// Each tick runs from half a margin below the chart up to its point, scaled by the
				// same progress as the line.
				canvas.drawLine(
						paddingLeft + key * xStep,
						chartTop + chartHeight + labelMargin / 2,
						paddingLeft + key * xStep,
						chartTop + chartHeight - (chartHeight * values[key] / maxValue * itemAnimationProgress),
						linePaint);

				float textCenter = paddingLeft + key * xStep;
				float textWidth = textPaint.measureText(label);

				// A label whose centered width would touch or pass a view edge is skipped; for
				// example width 60 at center 20 would start at -10.
				if (textCenter - textWidth / 2 <= 0 || textWidth / 2 + textCenter >= getWidth()) {
					// Don't draw the label it goes out of bounds
					continue;
				}

				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, textCenter, chartTop + chartHeight + labelMargin + textHeight, textPaint);
			}
		}

		// Draw tooltip while scrubbing
		if (selectedPosition != -1) {
			linePaint.setAntiAlias(false);
			linePaint.setStrokeWidth(strokeWidth);
			linePaint.setColor(accentColor);
			linePaint.setAlpha(alpha);
			canvas.drawLine(
					selectedX, paddingTop + topInset + labelMargin / 2,
					selectedX, chartTop + chartHeight + labelMargin / 2,
					linePaint);

			// Value text is centered on the point but shifted to stay inside the view; for example
			// width 100 at x 30 would start at -20, so it spans 0 to 100 and is centered at 50.
			float textX1 = selectedX - tooltipTextWidth / 2;
			float textX2 = selectedX + tooltipTextWidth / 2;

			if (textX1 < 0) {
				textX1 = 0;
				textX2 = tooltipTextWidth;
			} else if (textX2 > getWidth()) {
				textX1 = getWidth() - tooltipTextWidth;
				textX2 = getWidth();
			}

			textPaint.setAlpha(alpha);
			textPaint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(tooltipValueText, textX1 + (textX2 - textX1) / 2, paddingTop + textHeight, textPaint);

			// The date is kept inside by switching alignment instead: left-aligned at 0 near the
			// left edge, right-aligned at the view width near the right edge.
			float tooltipX = selectedX;

			if (selectedX - tooltipDateWidth / 2 < 0) {
				tooltipX = 0;
				textPaint.setTextAlign(Paint.Align.LEFT);
			}	else if (selectedX + tooltipDateWidth / 2 > getWidth()) {
				tooltipX = getWidth();
				textPaint.setTextAlign(Paint.Align.RIGHT);
			}	else {
				textPaint.setTextAlign(Paint.Align.CENTER);
			}

			canvas.drawText(tooltipDate, tooltipX, chartTop + chartHeight + labelMargin + textHeight, textPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Chart size is the view size minus padding and the reserves fixed in applyAttributes;
		// setData then rebuilds everything that depends on it.
		if (oldh != h || oldw != w) {
			chartHeight = getHeight() - chartTop - bottomMargin;
			chartWidth = getWidth() - paddingLeft - paddingRight;
			setData(dates, values);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(final MotionEvent event) {
		// Make sure we accept this touch if we have data
		if (dates == null || values == null || noData) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		// A running or pending fade is stopped on every event. Cancelling a started animator also
		// reports onAnimationEnd, which clears the selection; a touch inside the chart sets it
		// again below.
		fadeAnimator.cancel();

		// Leaving the chart area, edges included, or lifting the finger ends scrubbing and starts
		// the fade.
		if (y <= chartTop || y >= chartTop + chartHeight || x <= paddingLeft || x >= paddingLeft + chartWidth || event.getAction() == MotionEvent.ACTION_UP) {
			// The parent may intercept again only when the finger is above the chart, in the
			// bottom reserve or lifted; moving sideways out of the chart keeps it blocked.
			if (y < chartTop || y > getHeight() - bottomMargin || event.getAction() == MotionEvent.ACTION_UP) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			if (x >= 0) {
				fadeAnimator.start();
			}

			return false;
		}

		// Stops the parent, such as a scrolling container, from taking over the gesture while
		// scrubbing.
		getParent().requestDisallowInterceptTouchEvent(true);
		notifyTooltipVisibility(true);

		selectedPosition = x;

		// Rounds to the nearest point by adding half a step before truncating; for example padding
		// 16, step 100 and x 170 give (154 + 50) / 100 = 2.04, so index 2. With a single date the
		// step is 0, the result is infinite, the cast yields Integer.MAX_VALUE and the check below
		// returns.
		final int item = (int) ((x - paddingLeft + xStep / 2) / xStep);

		if (item > dates.length) {
			return true;
		}

		selectedX = paddingLeft + item * xStep;

		final long value = values[item];
		// The plural form is picked from the value cast to int, while the shown number comes from
		// StringUtils.formatCount.
		tooltipValueText = getResources().getQuantityString(R.plurals.dashboard_card_stats_daily_graph_connections, (int)value, StringUtils.formatCount(value));
		tooltipTextWidth = textPaint.measureText(tooltipValueText);
		tooltipDate = dateFormat.format(dates[item]).toUpperCase(Locale.getDefault());
		tooltipDateWidth = textPaint.measureText(tooltipDate);
		invalidate();
		return true;
	}

	/**
	 * Redraws on every animation frame; onDraw reads the current value from the animator itself.
	 */
	private final class ChartInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public final void onAnimationUpdate(final ValueAnimator animation) {
			invalidate();
		}
	}

	private final class ChartAnimatorListener extends AnimatorListenerAdapter {
		@Override
		public final void onAnimationCancel(final Animator animation) {
			// Restores full line paint alpha when the fade is cut short.
			linePaint.setAlpha(255);
			invalidate();
		}

		@Override
		public final void onAnimationEnd(final Animator animation) {
			// Runs after a finished fade and also after a cancelled started fade, hiding the
			// tooltip and bringing back the tick labels.
			notifyTooltipVisibility(false);
			selectedPosition = -1;
			invalidate();
		}
	}

	/** Enables or disables the line animation used when data is set */
	public void setAnimated(boolean animated) {
		// Read only by setData, so it applies from the next data or size change.
		this.animated = animated;
	}

	public void setOnTooltipVisibilityChangeListener(TooltipVisibilityListener listener) {
		// Holds one listener; a new call replaces it, and null is allowed because
		// notifyTooltipVisibility checks for it.
		this.tooltipListener = listener;
	}
}
