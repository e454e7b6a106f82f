/*
 * Sizes the connecting icon to the progress circle, shows it unless the test has finished, and
 * places the connecting layout at the circle's bottom edge less its bottom padding.
 */
package me.dorrera.androidApp;

import android.view.View;
import android.widget.FrameLayout;

final class SpeedTestLayoutRunnable implements Runnable {
	private final SpeedTestActivity activity;

	SpeedTestLayoutRunnable(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void run() {
		final SpeedTestActivity host = this.activity;

		// Match the connecting icon to the progress circle
		host.connectingIcon.setLayoutParams(new FrameLayout.LayoutParams(host.progressView.getWidth(), host.progressView.getHeight()));
		if (!host.finished) {
			host.connectingIcon.setVisibility(View.VISIBLE);
		}

		// e.g. top 100, height 400 and bottom padding 20 put the layout at y = 480.
		host.connectingLayout.setY(host.progressView.getTop() + host.progressView.getHeight() - host.progressView.getPaddingBottom());
	}
}
