/*
 * Hides the city bottom sheet and then resets its peek height to the activity's cityHeight, so
 * that a later collapse shows exactly that much of it.
 */
package me.dorrera.androidApp;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

final class CollapseBottomSheetTask implements Runnable {
	private final MapActivity activity;

	CollapseBottomSheetTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		BottomSheetBehavior behavior = BottomSheetBehavior.from(activity.citySheet);
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		behavior.setPeekHeight(activity.cityHeight);
	}
}
