package me.dorrera.androidApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

/**
 * Builds the coachmark overlay as a bitmap the size of the view, filled with the dim color and
 * with the hole circle drawn at the activity's hole position using the given paint. It installs
 * the bitmap as the view's background and stores it on the activity, where the fade listeners
 * change its alpha.
 */
final class CoachmarkBitmapRunnable implements Runnable {
	private final CoachmarkActivity activity;
	private final View view;
	private final int color;
	private final Paint paint;

	CoachmarkBitmapRunnable(final CoachmarkActivity activity, final View view, final int color,
	                        final Paint paint) {
		this.activity = activity;
		this.view = view;
		this.color = color;
		this.paint = paint;
	}

	@Override
	public void run() {
		// The view must already be laid out, because createBitmap rejects a width or height of
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config
				.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(this.color);
		canvas.drawCircle(this.activity.holeX, this.activity.holeY, this.activity.holeRadius, this.paint);

		this.activity.background = new BitmapDrawable(this.activity.getResources(), bitmap);
		// Starting at alpha 0 keeps the overlay invisible until the fade-in animation raises it.
		this.activity.background.setAlpha(0);

		// setBackground exists only from Jelly Bean on, so older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.view.setBackgroundDrawable(this.activity.background);
		} else {
			this.view.setBackground(this.activity.background);
		}
	}
}
