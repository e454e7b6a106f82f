/*
 * Draws a line chart of a list of values that scrolls left continuously, by one point spacing per
 * animation cycle. onSizeChanged fixes the drawable area, the grid rows and how many points fit.
 * advance then rebuilds the path for the window starting at startIndex and starts an endlessly
 * repeating animator once the data fills the width. Each frame shifts the path left by
 * currentScroll. Each repeat moves startIndex on by one and calls advance again, so the scroll
 * returns to zero just as the window shifts by one point. reset stops all of this and clears the
 * data.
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
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public class AutoScrollChartView extends View {
	private Paint paint;

	public ValueAnimator animator;
	public long updateInterval; // animation duration of one point step
	public long valueRange; // value drawn at the top of the chart

	// view dimensions
	private float leftPadding, rightPadding, topPadding, bottomPadding;
	private float chartWidth, chartHeight;
	private float originX, originY;

	// drawing bounds
	private RectF clipRect;

	// currently visible range
	private int startIndex;
	/**
	 * Number of points spanning the chart width, set only in onSizeChanged, so it stays 0 until
	 * the view has been sized.
	 */
	private int visibleCount;

	// scroll
	private float currentScroll;

	public long scrollOffset;
	/**
	 * Values plotted left to right; each is placed vertically by its ratio to valueRange, so 0
	 * sits on the bottom grid row and valueRange on the top one.
	 */
	public List<Long> timestamps;

	// styling attributes
	private float lineWidth;
	private int lineColor;

	private float pointRadius;
	private float pointSpacing;

	private float[] gridLinePositions;
	private int gridLineCount;
	private int gridColor;
	private float gridLineWidth;

	private Path chartPath;
	private PathEffect dashEffect;

	public AutoScrollChartView(Context context) {
		super(context);
		this.readAttributes(null, 0);
	}

	public AutoScrollChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(attrs, 0);
	}

	public AutoScrollChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(attrs, defStyle);
	}

	/**
	 * Builds count points from startIndex, with x starting at originX in steps of pointSpacing;
	 * e.g. chartHeight 200, valueRange 100 and value 25 give y = originY + 200 * 75 / 100 =
	 * originY + 150.
	 */
	private synchronized void buildPath(int startIndex, int count) {
		try {
			this.chartPath.reset();
			this.chartPath.moveTo(this.originX, this.originY + this.chartHeight * (valueRange - this.timestamps.get(startIndex)) / this.valueRange);
			int i = startIndex + 1;
			while (i < startIndex + count) {
				this.chartPath.lineTo(this.originX + ((float) (i - startIndex)) * this.pointSpacing,
						this.originY + this.chartHeight * (valueRange - this.timestamps.get(i)) / this.valueRange);
				i++;
			}
		} catch (IndexOutOfBoundsException e) {
			// If the list is shorter than the requested range, the path keeps the segments built
			// so far and the error is only logged.
			Timber.e(e, "out of bound error");
		}
	}

	@SuppressLint("NewApi")
	private void readAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = this.getContext().obtainStyledAttributes(
				attrs, R.styleable.AutoScrollChartView, defStyle, 0);

		this.lineColor = a.getColor(R.styleable.AutoScrollChartView_lineColor, Color.BLUE);
		this.lineWidth = a.getDimension(R.styleable.AutoScrollChartView_lineWidth, ContextUtils.dpToPx(this.getContext(), 1f));
		this.pointRadius = a.getDimension(R.styleable.AutoScrollChartView_pointRadius, ContextUtils.dpToPx(this.getContext(), 4f));
		this.gridLineCount = a.getInteger(R.styleable.AutoScrollChartView_gridLineCount, 5);
		this.gridColor = a.getColor(R.styleable.AutoScrollChartView_gridColor, Color.GRAY);
		this.gridLineWidth = a.getDimension(R.styleable.AutoScrollChartView_gridLineWidth, ContextUtils.dpToPx(this.getContext(), 1f));
		this.pointSpacing = a.getDimension(R.styleable.AutoScrollChartView_pointSpacing, ContextUtils.dpToPx(this.getContext(), 16f));

		a.recycle();

		// Padding is read once here; the origin and the chart size in onSizeChanged use these
		// copies.
		this.topPadding = this.getPaddingTop();
		this.bottomPadding = this.getPaddingBottom();
		this.leftPadding = this.getPaddingLeft();
		this.rightPadding = this.getPaddingRight();

		this.paint = new Paint();
		this.paint.setStrokeWidth(ContextUtils.dpToPx(this.getContext(), 1));
		if (Build.VERSION.SDK_INT == 16) { // on Jelly Bean the software layer gets the paint
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
		} else {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The origin is inset by pointRadius so circles at the first point or at the top value are
		// not cut off at the padding edge.
		this.originY = this.topPadding + this.pointRadius;
		this.originX = this.leftPadding + this.pointRadius;

		this.dashEffect = new DashPathEffect(new float[] {this.gridLineWidth * 1, this.gridLineWidth * 5}, 0); // 1/5 ratio for dash and gap lengths

		this.timestamps = new ArrayList<>();

		this.chartPath = new Path();
		// Scrolls linearly from 0 to one pointSpacing and repeats forever; advance sets the
		// duration from updateInterval when it starts it.
		this.animator = new ValueAnimator();
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.setRepeatCount(ValueAnimator.INFINITE);
		this.animator.setFloatValues(0, this.pointSpacing);
	}

	/**
	 * Listeners are removed before cancel because advance attaches a fresh update and repeat
	 * listener every time it starts the animator; leftovers would pile up and bump startIndex
	 * several times per repeat.
	 */
	public final void reset() {
		this.animator.removeAllListeners();
		this.animator.removeAllUpdateListeners();
		this.animator.cancel();
		this.currentScroll = 0;
		this.valueRange = 1L;
		this.startIndex = 0;
		this.scrollOffset = 0L;
		this.timestamps.clear();
		this.invalidate();
	}

	/**
	 * With visibleCount 8: 5 points draw statically; 20 points at startIndex 14 leave 6, which
	 * stops the scroll; at startIndex 10, 10 remain and scrolling continues over a full window.
	 */
	public final void advance() {
		int min = this.timestamps.size();
		if (min < this.visibleCount) {
			if (min >= this.visibleCount) {
				min = this.visibleCount;
			}
			this.buildPath(this.startIndex, min);
			ViewCompat.postInvalidateOnAnimation(((View) this));
		} else if (min - this.startIndex < this.visibleCount) {
			this.animator.removeAllListeners();
			this.animator.removeAllUpdateListeners();
			this.animator.cancel();
			this.currentScroll = 0;
			this.buildPath(this.startIndex, min - this.startIndex);
			ViewCompat.postInvalidateOnAnimation(((View) this));
		} else {
			if (min >= this.visibleCount) {
				min = this.visibleCount;
			}
			this.buildPath(this.startIndex, min);
			// Only the first start attaches listeners and a duration; later calls leave the
			// running animator as it is.
			if (!this.animator.isStarted()) {
				this.animator.setDuration(((long) (this.updateInterval)));
				this.animator.addUpdateListener(new AnimationUpdateListener());
				this.animator.addListener(new AnimationRepeatListener());
				this.animator.start();
			}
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

		this.paint.setAntiAlias(true);

		// draw grid lines
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setPathEffect(this.dashEffect);
		this.paint.setStrokeWidth(this.gridLineWidth);
		this.paint.setColor(this.gridColor);
		// Grid rows come from onSizeChanged, so drawing relies on the view having been sized
		// first.
		int i = 0;
		while (i < this.gridLineCount) {
			canvas.drawLine(this.originX, this.gridLinePositions[i], ((float) this.originX + this.chartWidth), this.gridLinePositions[i], this.paint);
			i++;
		}
		this.paint.setPathEffect(null);

		// configure path paint
		this.paint.setColor(this.lineColor);
		this.paint.setStrokeWidth(this.lineWidth);
		this.paint.setStyle(Paint.Style.STROKE);

		// draw clipped data
		canvas.save();
		canvas.clipRect(this.clipRect);
		// Shifting the canvas moves the whole path at once, and the clip hides the part scrolled
		// past the left edge.
		canvas.translate(-1 * this.currentScroll, 0);
		canvas.drawPath(this.chartPath, this.paint);
		canvas.restore();

		// draw data points
		this.paint.setColor(this.lineColor);
		this.paint.setStyle(Paint.Style.FILL);
		// Circles are not clipped, so x is checked by hand: points left of originX are skipped and
		// the loop returns at the first point past the right edge, since x only grows from there.
		int i2 = this.startIndex;
		while (i2 < this.timestamps.size()) {
			float x = this.originX + ((float) (i2 - this.startIndex)) * this.pointSpacing - this.currentScroll;
			if (x < this.originX) {
				i2++;
			} else if (x > this.originX + this.chartWidth) {
				return;
			} else {
				canvas.drawCircle(x, this.originY + this.chartHeight * (this.valueRange - this.timestamps.get(i2)) / this.valueRange, this.pointRadius, this
						.paint);
				i2++;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if ((oldh != h || oldw != w)) {

			// update chart dimensions
			this.chartWidth = ((float) ((this.getWidth() - this.originX) - this.rightPadding - this.pointRadius));
			this.chartHeight = ((float) ((this.getHeight() - this.originY) - this.bottomPadding - this.pointRadius));

			// update grid line positions
			float ySpace = this.chartHeight / ((float) (this.gridLineCount - 1));
			this.gridLinePositions = new float[this.gridLineCount];
			int i = 0;
			while (i < this.gridLineCount) {
				this.gridLinePositions[i] = this.originY + ((float) i) * ySpace;
				i++;
			}

			// get number of points that are visible on screen
			this.visibleCount = ((int) Math.ceil(this.chartWidth / this.pointSpacing)) + 1;

			// set path clipping bounds
			float inset = this.pointRadius / 2f - this.lineWidth / 2f;
			// The clip is the padded area pushed in by half the point radius minus half the line
			// width; a 4dp radius and 1dp line give 1.5dp.
			this.clipRect = new RectF(this.leftPadding + inset, this.topPadding + inset, ((float) this.getWidth()) - this.rightPadding - inset, ((float) this.getHeight()) -
					this.bottomPadding - inset);
		}
	}

	/**
	 * There is no invalidate here; the new color shows on the next redraw.
	 */
	public void setLineColor(int color) {
		this.lineColor = color;
	}

	/**
	 * Read only when advance starts the animator, so a running scroll keeps its old step duration
	 * until it is reset and started again.
	 */
	public void setUpdateInterval(long interval) {
		this.updateInterval = interval;
	}

	private final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private AnimationUpdateListener() {
			super();
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			// Stores the offset within the current step and asks for a redraw on the next
			// animation frame.
			AutoScrollChartView.this.currentScroll = ((Float) animation.getAnimatedValue());
			ViewCompat.postInvalidateOnAnimation(((View) AutoScrollChartView.this));
		}
	}

	private final class AnimationRepeatListener extends AnimatorListenerAdapter {
		private AnimationRepeatListener() {
			super();
		}

		@Override
		public final void onAnimationRepeat(Animator animation) {
			// A finished cycle has scrolled exactly one pointSpacing, so rebuilding from the next
			// index with the scroll back at 0 leaves every point where it was.
			AutoScrollChartView.this.startIndex = AutoScrollChartView.this.startIndex + 1;
			AutoScrollChartView.this.advance();
		}
	}
}
