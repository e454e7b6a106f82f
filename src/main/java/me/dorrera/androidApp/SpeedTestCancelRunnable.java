package me.dorrera.androidApp;

/**
 * Forwards the cancellation to the activity. Nothing else happens here.
 */
final class SpeedTestCancelRunnable implements Runnable {
	private final SpeedTestActivity.SpeedTestCallback host;

	SpeedTestCancelRunnable(SpeedTestActivity.SpeedTestCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.outer.onTestCancelled();
	}
}
