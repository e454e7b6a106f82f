package me.dorrera.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class CircleCropTransformation implements Transformation {
	/**
	 * Transform bitmap to circle shaped one.
	 * @param source source bitmap, recycled here when a new bitmap is made from it
	 * @return new bitmap
	 */
	@Override
	public final Bitmap transform(final Bitmap source) {
		// calc dimensions
		final int srcMinWH = Math.min(source.getWidth(), source.getHeight());
		// Centre the square crop: a 300x200 source gives side 200 and offsets 50, 0.
		final int srcOffsetX = (source.getWidth() - srcMinWH) / 2;
		final int srcOffsetY = (source.getHeight() - srcMinWH) / 2;
		final float dstRadius = srcMinWH * 0.5F;

		// crop to src rect
		final Bitmap cropped = Bitmap.createBitmap(source, srcOffsetX, srcOffsetY, srcMinWH, srcMinWH);
		// createBitmap can return the source itself when the crop covers it all, and recycling it
		// then would leave nothing to draw.
		if (cropped != source) {
			source.recycle();
		}

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		final Bitmap result = Bitmap.createBitmap(srcMinWH, srcMinWH, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		canvas.drawCircle(dstRadius, dstRadius, dstRadius, paint);
		// Recycled only after drawCircle, since the shader reads cropped while drawing.
		if (cropped != result) {
			cropped.recycle();
		}

		return result;
	}

	/**
	 * Transformation tag, to distinguish against other transformations.
	 * @return transformation tag
	 */
	@Override
	public final String key() {
		return "circle";
	}
}
