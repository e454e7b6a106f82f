package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stands in for material-menu's MaterialMenuDrawable (com.balysv:material-menu is not served):
 * the toolbar's burger / arrow / X icon, drawn in the given color without the morph animation
 * (animateIconState switches at once).
 */
public class MaterialMenuDrawable extends Drawable implements Animatable {

	public enum IconState {
		BURGER, ARROW, X, CHECK
	}

	public enum Stroke {
		REGULAR(3), THIN(2), EXTRA_THIN(1);

		private final int strokeWidth;

		Stroke(final int strokeWidth) {
			this.strokeWidth = strokeWidth;
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private IconState iconState = IconState.BURGER;
	private boolean rtlEnabled;

	public MaterialMenuDrawable(final Context context, final int color, final Stroke stroke) {
		final float density = context.getResources().getDisplayMetrics().density;
		size = (int) (24 * density);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke.strokeWidth * density);
	}

	public void setIconState(final IconState iconState) {
		this.iconState = iconState;
		invalidateSelf();
	}

	public void animateIconState(final IconState state) {
		setIconState(state);
	}

	public IconState getIconState() {
		return iconState;
	}

	public void setRTLEnabled(final boolean rtlEnabled) {
		this.rtlEnabled = rtlEnabled;
		invalidateSelf();
	}

	@Override
	public void draw(final Canvas canvas) {
		final Rect b = getBounds();
		final float l = b.left + b.width() / 6f, r = b.right - b.width() / 6f;
		final float t = b.top + b.height() / 4f, m = b.exactCenterY(), bt = b.bottom - b.height() / 4f;
		final float cx = b.exactCenterX();
		switch (iconState) {
		case BURGER:
			canvas.drawLine(l, t, r, t, paint);
			canvas.drawLine(l, m, r, m, paint);
			canvas.drawLine(l, bt, r, bt, paint);
			break;
		case ARROW:
			final float tip = rtlEnabled ? r : l;
			canvas.drawLine(l, m, r, m, paint);
			canvas.drawLine(tip, m, cx, t, paint);
			canvas.drawLine(tip, m, cx, bt, paint);
			break;
		case X:
			canvas.drawLine(l, t, r, bt, paint);
			canvas.drawLine(l, bt, r, t, paint);
			break;
		case CHECK:
			canvas.drawLine(l, m, cx, bt, paint);
			canvas.drawLine(cx, bt, r, t, paint);
			break;
		}
	}

	@Override
	public void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isRunning() {
		return false;
	}
}
