/*
 * Hides the list bottom sheet and then resets its peek height to the activity's summaryHeight, so
 * that a later collapse shows exactly that much of it.
 */
package me.dorrera.androidApp;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

final class CollapseBottomListTask implements Runnable {
	private final MapActivity activity;

	CollapseBottomListTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		BottomSheetBehavior behavior = BottomSheetBehavior.from(activity.listSheet);
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		behavior.setPeekHeight(activity.summaryHeight);
	}
}
