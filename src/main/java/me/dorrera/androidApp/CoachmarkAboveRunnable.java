/*
 * Moves the coachmark text box so its bottom edge rests on the top of the hole circle, using the
 * box's measured height.
 */
package me.dorrera.androidApp;

import android.widget.FrameLayout;

final class CoachmarkAboveRunnable implements Runnable {
	private final CoachmarkActivity activity;

	CoachmarkAboveRunnable(final CoachmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.activity.textLayout
				.getLayoutParams();
		// Example: holeY 500, holeRadius 60 and a text height of 100 give a top margin of 340.
		params.topMargin = (int) (this.activity.holeY - this.activity.holeRadius -
				this.activity.textLayout.getHeight());
		this.activity.textLayout.requestLayout();
	}
}
