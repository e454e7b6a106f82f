package me.dorrera.androidApp;

/**
 * Shows the test panel once the page reports a test phase or its result. Nothing else happens
 * here.
 */
final class SpeedTestCancelRunnable implements Runnable {
	private final SpeedTestActivity.SpeedTestCallback host;

	SpeedTestCancelRunnable(SpeedTestActivity.SpeedTestCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.outer.showTestPanel();
	}
}
