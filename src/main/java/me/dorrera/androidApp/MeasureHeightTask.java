/*
 * Saves the map view's current height as screenHeight before calling setupDrawer, so setupDrawer
 * sees the measured value.
 */
package me.dorrera.androidApp;

final class MeasureHeightTask implements Runnable {
	private final MapActivity activity;

	MeasureHeightTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		activity.screenHeight = activity.mapView.getHeight();
		Object[] args = new Object[] { activity.screenHeight };
		activity.setupDrawer();
	}
}
