package me.dorrera.androidApp;

import android.view.ViewGroup;

final class ConnectExplainHeightRunnable implements Runnable {
	private final ConnectExplainDialog fragment;
	private final ViewGroup group;

	ConnectExplainHeightRunnable(final ConnectExplainDialog fragment, final ViewGroup group) {
		this.fragment = fragment;
		this.group = group;
	}

	/**
	 * Stores the height of the reasons box in the args as "connect_prh".
	 */
	@Override
	public void run() {
		// Runs after layout, when it was posted from createView, so the measured height is stored
		// rather than 0.
		this.fragment.args.putInt("connect_prh", this.group.getHeight());
	}
}
