package me.dorrera.androidApp;

/**
 * Defers a single call on the activity's fab until this runnable is run.
 */
final class MyNetworksRefreshRunnable implements Runnable {
	
	private final MyNetworksActivity activity;
	
	MyNetworksRefreshRunnable(MyNetworksActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.fab.a(null, true);
	}

}
