/*
 * Shows the during-test error by passing its string to the activity's highlightItem.
 */
package me.dorrera.androidApp;

final class SpeedTestErrorRunnable implements Runnable {
	private final SpeedTestActivity activity;

	SpeedTestErrorRunnable(SpeedTestActivity activity) {this.activity = activity;}

	@Override
	public final void run() {
		// Show the error
		activity.highlightItem(R.string.speed_test_error_during_test);
	}
}
