/*
 * Clears the chart and loads about:blank in the web view, replacing the loaded test page with an
 * empty one.
 */
package me.dorrera.androidApp;

final class SpeedTestResetRunnable implements Runnable {
	private final SpeedTestActivity activity;

	SpeedTestResetRunnable(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void run() {
		final SpeedTestActivity host = this.activity;
		// Reset chart state
		host.chartView.reset();

		// Clear browser state
		host.webView.loadUrl("about:blank");
	}
}
