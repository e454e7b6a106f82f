package me.dorrera.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

public final class ColorizeTransformation implements Transformation {

	int color;

	/**
	 * Tint transformation.
	 * @param color color to tint with
	 */
	public ColorizeTransformation(final int color) {
		this.color = color;
	}

	/**
	 * Transform bitmap to new color tint one.
	 * @param source source bitmap, recycled here when it is not the result
	 * @return new bitmap
	 */
	@Override
	public final Bitmap transform(final Bitmap source) {
		// create new bitmap
		final Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

		// draw src on dest using color filter
		final Canvas canvas = new Canvas(resultBitmap);
		final Paint paint = new Paint();
		paint.setFilterBitmap(false);
		// An opaque tint replaces the visible colour while the source's alpha, and so its shape,
		// is kept.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(source, 0, 0, paint);

		// Recycled after drawBitmap has copied its pixels, so callers must not use source
		// afterwards.
		if (source != resultBitmap) {
			source.recycle();
		}

		return resultBitmap;
	}

	/**
	 * Transformation tag, to distinguish against other transformations.
	 * @return transformation tag
	 */
	@Override
	public final String key() {
		// The colour is part of the tag so different tints are told apart.
		return "colorize" + color;
	}
}
