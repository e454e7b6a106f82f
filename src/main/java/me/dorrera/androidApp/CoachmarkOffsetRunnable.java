/*
 * Places the coachmark text box above a hole in the bottom-left region, so its bottom edge sits
 * the given offset above the hole center, using the box's measured height.
 */
package me.dorrera.androidApp;

import android.widget.FrameLayout;

final class CoachmarkOffsetRunnable implements Runnable {
	private final CoachmarkActivity activity;
	private final float offset;

	CoachmarkOffsetRunnable(final CoachmarkActivity activity, final float offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void run() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.activity.textLayout
				.getLayoutParams();
		// Example: holeY 1600, offset 70.7 and height 200 give a top margin of 1329.
		params.topMargin = (int) (this.activity.holeY - this.offset - this.activity.textLayout.getHeight());
		this.activity.textLayout.requestLayout();
	}
}
