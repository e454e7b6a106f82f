/*
 * Applies one progress update from the test to the UI. The first update with connected set while
 * testRunning is false switches the screen to the upload phase: it resets the chart in red,
 * relabels the panel and zeroes the circle. Every update then sets the circle progress and the
 * shown speed.
 */
package me.dorrera.androidApp;

import androidx.core.content.ContextCompat;
import me.dorrera.androidApp.view.CircularProgress;

final class SpeedTestProgressRunnable implements Runnable {
	private final SpeedTestActivity activity;
	private final boolean connected;
	private final double progress;
	private final double speed;

	SpeedTestProgressRunnable(SpeedTestActivity activity, boolean connected, double progress, double speed) {
		this.activity = activity;
		this.connected = connected;
		this.progress = progress;
		this.speed = speed;
	}

	@Override
	public final void run() {
		final SpeedTestActivity host = this.activity;
		boolean connected = this.connected;
		double progress = this.progress;
		double speed = this.speed;
		// testRunning is set at once, so the switch happens only once until testRunning is cleared
		// again.
		if (connected && !host.testRunning) {
			// Switch UI to the upload phase
			host.testRunning = true;

			// Reset chart for upload test
			host.chartView.reset();
			host.chartView.setLineColor(ContextCompat.getColor(host, R.color.dorrera_red));

			host.panelInfo.setText(R.string.speed_test_upload);

			// Reset circle for upload
			CircularProgress circle = host.progressView;
			circle.currentAngle = 0f;
			circle.progressAnimator.cancel();
			circle.targetAngle = 0f;
			circle.invalidate();
		}

		// The progress is truncated, e.g. 42.9 becomes 42.
		host.progressView.setProgress((int) progress);
		host.showSpeed(speed);
	}
}
