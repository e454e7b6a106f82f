package me.dorrera.androidApp;

import me.dorrera.androidApp.util.BottomListBehavior;

final class CollapseBottomListTask implements Runnable {
	private final MapActivity activity;

	CollapseBottomListTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		BottomListBehavior behavior = BottomListBehavior.from(activity.listSheet);
		// The state is set before the peek height is restored to summaryHeight.
		behavior.setState(5);
		behavior.setPeekHeight(activity.summaryHeight);
	}
}
