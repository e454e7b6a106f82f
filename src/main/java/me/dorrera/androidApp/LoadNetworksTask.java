/*
 * Looks up offline networks for the activity's current storedCity inside the given bounds, using
 * the filter currently chosen in the spinner. The result is posted to the UI thread as a
 * PostNetworkListTask. storedCity must already be set before this runs.
 */
package me.dorrera.androidApp;

import java.util.List;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.offline.OfflineNetworks;
import me.dorrera.androidApp.requests.data.WimapNetwork;

final class LoadNetworksTask implements Runnable {
	private final MapActivity activity;
	private final Geobounds bounds;

	LoadNetworksTask(MapActivity activity, Geobounds bounds) {
		this.activity = activity;
		this.bounds = bounds;
	}

	@Override
	public final void run() {
		MapActivity context = activity;
		Geobounds bounds = this.bounds;
		OfflineNetworks networks = OfflineNetworks.getInstance(context);
		List<WimapNetwork> items = networks.findNetworks(context.storedCity.cityId, bounds, context.filterAdapter.getSelectedFilter());
		context.runOnUiThread(new PostNetworkListTask(context, items));
	}
}
