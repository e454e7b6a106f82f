/*
 * Shifts the speed-test main content down by the top window inset each time the inset frame
 * reports new insets, e.g. a 24 px top inset moves it 24 px.
 */
package me.dorrera.androidApp;

import android.graphics.Rect;

import me.dorrera.androidApp.view.ScrimInsetsFrameLayout;

final class SpeedTestInsetsListener implements ScrimInsetsFrameLayout.InsetsCallback {
	private final SpeedTestActivity activity;

	SpeedTestInsetsListener(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void onInsetsChanged(Rect insets) {
		final SpeedTestActivity host = this.activity;

		// Keep the content below the top inset
		host.mainContent.setTranslationY(insets.top);
	}
}
