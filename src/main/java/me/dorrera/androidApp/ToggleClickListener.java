/*
 * Refreshes the activity's profile tip each time the bound view is clicked; nothing is read from
 * the clicked view.
 */
package me.dorrera.androidApp;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	private final MapActivity activity;

	ToggleClickListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.updateProfileTip();
	}
}
