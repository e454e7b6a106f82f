package me.dorrera.androidApp;

/**
 * Shows the activity's fab once this runnable is run.
 */
final class MyNetworksRefreshRunnable implements Runnable {
	
	private final MyNetworksActivity activity;
	
	MyNetworksRefreshRunnable(MyNetworksActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.fab.show();
	}

}
