/*
 * Puts the coachmark hole at the anchor view's on-screen center and then launches the coachmark
 * with the stored value. The anchor must already be laid out for its size and location to be real.
 */
package me.dorrera.androidApp;

final class CoachmarkPositionRunnable implements Runnable {
	private final CoachmarkActivity.CoachmarkBuilder callback;
	private final int value;

	CoachmarkPositionRunnable(final CoachmarkActivity.CoachmarkBuilder callback, final int value) {
		this.callback = callback;
		this.value = value;
	}

	@Override
	public void run() {
		final int pair[] = new int[2];

		this.callback.anchor.getLocationOnScreen(pair);

		final int width = this.callback.anchor.getWidth();
		final int height = this.callback.anchor.getHeight();
		// Example: an anchor at (100, 200) that is 80 by 40 gives the center (140, 220).
		this.callback.position(width / 2 + pair[0], height / 2 + pair[1]);
		this.callback.launch(this.value);
	}
}
