package me.dorrera.androidApp;

import me.dorrera.androidApp.connect.ConnectivityThread;

/**
 * Creates and starts the activity's connectivity thread if it is not running yet.
 */
final class BrowserStartRunnable implements Runnable {
	private final BrowserActivity activity;

	/**
	 * Construct a new BrowserStartRunnable for the passed activity.
	 *
	 * @param activity The activity to call back.
	 */
	BrowserStartRunnable(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only the first run creates and starts the thread; later runs leave the existing one in
		// place.
		if (this.activity.connectionManager == null) {
			// Initialize connection management
			this.activity.connectionManager = new ConnectivityThread(activity, activity);
			this.activity.connectionManager.start();
		}
	}
}
