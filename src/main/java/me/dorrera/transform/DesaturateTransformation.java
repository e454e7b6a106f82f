package me.dorrera.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public final class DesaturateTransformation implements Transformation {
	/**
	 * Transform bitmap to a desaturated (grayscale) one.
	 * @param source source bitmap, recycled here when it is not the result
	 * @return new bitmap
	 */
	@Override
	public final Bitmap transform(final Bitmap source) {
		// create new bitmap
		final Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

		// draw src on dest using desaturate color filter
		final Canvas canvas = new Canvas(resultBitmap);
		final Paint paint = new Paint();
		paint.setFilterBitmap(false);
		ColorMatrix m = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, giving grayscale while alpha is kept.
		m.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(m));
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
		return "desaturate";
	}
}
