package me.dorrera.androidApp;

import android.widget.FrameLayout;

/**
 * Centers the coachmark text box vertically on the hole center once the box has a height; this is
 * used when the text sits left of a hole in the middle row.
 */
final class CoachmarkCenterVerticalLeftRunnable implements Runnable {
	private final CoachmarkActivity activity;

	CoachmarkCenterVerticalLeftRunnable(final CoachmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.activity.textLayout
				.getLayoutParams();
		// Example: holeY 400 and a height of 120 give a top margin of 340.
		params.topMargin = (int) (this.activity.holeY - this.activity.textLayout.getHeight() / 2F);
		this.activity.textLayout.requestLayout();
	}
}
