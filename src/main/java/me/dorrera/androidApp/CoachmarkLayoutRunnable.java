/*
 * Lays out the coachmark once the root view has a size. It posts the drawing of the background
 * bitmap, then picks a placement for the text box from the hole center. The horizontal position is
 * split into thirds. The left and right thirds each have three vertical bands, while the middle
 * third has only a top and a bottom half. Each branch sets the box's width, plus a left or right
 * margin that depends on layout direction. Top margins that need the box's own measured height are
 * set by runnables posted to the text layout instead of here.
 */
package me.dorrera.androidApp;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;
import androidx.core.view.ViewCompat;

final class CoachmarkLayoutRunnable implements Runnable {
	private final CoachmarkActivity activity;
	private final View view;
	private final int color;

	CoachmarkLayoutRunnable(final CoachmarkActivity activity, final View view, final int color) {
		this.activity = activity;
		this.view = view;
		this.color = color;
	}

	@Override
	public void run() {
		// The paint is handed to CoachmarkBitmapRunnable, which draws the hole circle with it.
		// Posting delays drawing the bitmap until the view's queue runs.
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xfff);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		view.post(new CoachmarkBitmapRunnable(this.activity, view, this.color, paint));

		final int width = view.getWidth();
		final int height = view.getHeight();
		// This is the x and y offset of the circle point at 45 degrees, r·√2/2; for example,
		// radius 100 gives about 70.71.
		final float distanceFromCorner = (float) (this.activity.holeRadius * Math.sqrt(2D) / 2D);
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.activity.textLayout.getLayoutParams();

		// Example on a 1080 by 1920 view: a hole at (200, 300) is left of 360 and above 640, so
		// the top-left branch applies.
		if (this.activity.holeX < width / 3F) {
			if (this.activity.holeY < height / 3F) {
				// Place top-left, text to the right and down
				params.width = width - (int) (this.activity.holeX + distanceFromCorner);

				// In left-to-right layouts the left margin starts the box just past the hole. In
				// right-to-left layouts only the width is set.
				if (!(ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.leftMargin = (int) (this.activity.holeX + distanceFromCorner);
				}

				params.topMargin = (int) (this.activity.holeY + distanceFromCorner);
			} else if (this.activity.holeY < (height / 3F) * 2) {
				// Place middle-left, center text to the right
				params.width = (int) (width - (this.activity.holeX + this.activity.holeRadius));

				if (!(ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.leftMargin = (int) (this.activity.holeX + this.activity.holeRadius);
				}

				// Centering needs the box's measured height, so it is done in a posted runnable.
				this.activity.textLayout.post(new CoachmarkCenterVerticalRunnable(this.activity));
			} else {
				// Place bottom-left, text to the right and up
				params.width = width - (int) (this.activity.holeX + distanceFromCorner);

				if (!(ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.leftMargin = (int) (this.activity.holeX + distanceFromCorner);
				}

				// The posted runnable puts the box's bottom edge distanceFromCorner above the hole
				// center.
				this.activity.textLayout.post(new CoachmarkOffsetRunnable(this.activity, distanceFromCorner));
			}
		} else if (this.activity.holeX < (width / 3F) * 2) {
			// The middle column has only two vertical cases, with the text just below or just
			// above the circle.
			if (this.activity.holeY < height / 2F) {
				// Place top-middle, text under
				params.width = width;
				params.topMargin = (int) (this.activity.holeY + this.activity.holeRadius);
			} else {
				// Place bottom-middle, text above
				params.width = width;
				this.activity.textLayout.post(new CoachmarkAboveRunnable(this.activity));
			}
		} else {
			if (this.activity.holeY < height / 3F) {
				// Place top-right, text to the left and down
				params.width = (int) (this.activity.holeX - distanceFromCorner);

				// Example: width 1080, holeX 900 and an offset of 70.71 give a box width of 829
				// and, in right-to-left layouts, a right margin of 250.
				if ((ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.rightMargin = (int) (width - this.activity.holeX + distanceFromCorner);
				}

				params.topMargin = (int) (this.activity.holeY + distanceFromCorner);
			} else if (this.activity.holeY < (height / 3F) * 2) {
				// Place middle-right, center text to the left
				params.width = (int) (this.activity.holeX - this.activity.holeRadius);

				if ((ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.rightMargin = (int) (width - this.activity.holeX + this.activity.holeRadius);
				}

				this.activity.textLayout.post(new CoachmarkCenterVerticalLeftRunnable(this.activity));
			} else {
				// Place bottom-right, text to the left and up
				params.width = (int) (this.activity.holeX - distanceFromCorner);

				if ((ViewCompat.getLayoutDirection(this.activity.textLayout) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
					params.rightMargin = (int) (width - this.activity.holeX + distanceFromCorner);
				}

				this.activity.textLayout.post(new CoachmarkOffsetLeftRunnable(this.activity, distanceFromCorner));
			}
		}

		// This applies the widths and margins set above. Posted runnables later recompute
		// topMargin where they are used.
		this.activity.textLayout.requestLayout();
	}
}
