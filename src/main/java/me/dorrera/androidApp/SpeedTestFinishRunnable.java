package me.dorrera.androidApp;

final class SpeedTestFinishRunnable implements Runnable {
	private final SpeedTestActivity.SpeedTestCallback host;

	SpeedTestFinishRunnable(SpeedTestActivity.SpeedTestCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		SpeedTestActivity.SpeedTestCallback host = this.host;
		// The test is stopped before the error is shown.
		host.outer.stopTest();
		host.outer.highlightItem(R.string.speed_test_error_init);
	}
}
