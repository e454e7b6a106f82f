/*
 * Closes the speed-test screen by finishing its activity when the attached view is clicked.
 */
package me.dorrera.androidApp;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private final SpeedTestActivity activity;

	FinishClickListener(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void onClick(View view) {
		final SpeedTestActivity host = this.activity;
		host.finish();
	}
}
