/*
 * Wraps an offline network list in an ApiResult with the flag set to true and passes it to
 * handleNetworkResult. LoadNetworksTask posts this task through runOnUiThread.
 */
package me.dorrera.androidApp;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;

final class PostNetworkListTask implements Runnable {
	private final MapActivity activity;
	private final List networks;

	PostNetworkListTask(MapActivity activity, List networks) {
		this.activity = activity;
		this.networks = networks;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		List networks = this.networks;
		activity.handleNetworkResult(new ApiResult(networks, true));
	}
}
