package me.dorrera.androidApp;

final class SpeedTestFinishRunnable implements Runnable {
	private final SpeedTestActivity.SpeedTestCallback host;

	SpeedTestFinishRunnable(SpeedTestActivity.SpeedTestCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		SpeedTestActivity.SpeedTestCallback host = this.host;
		// Finish handling runs before the results are shown.
		host.outer.onTestFinished();
		host.outer.showResults();
	}
}
