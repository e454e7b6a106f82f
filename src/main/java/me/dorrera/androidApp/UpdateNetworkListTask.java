/*
 * Applies a built list of network items. It submits a Foursquare check for the raw networks'
 * BSSIDs when a cached user exists, then loads the items into the pager and jumps to page 0. It
 * then hides the list sheet and the loading state. Finally, it selects the first item's network,
 * but only when reverseGeocode is null and the list is not empty.
 */
package me.dorrera.androidApp;

import java.util.List;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiWimapFoursquareCheck;
import me.dorrera.androidApp.requests.data.WimapNetwork;

final class UpdateNetworkListTask implements Runnable {
	private final MapActivity activity;
	private final List networks;
	private final List venues;

	UpdateNetworkListTask(MapActivity activity, List networks, List venues) {
		this.activity = activity;
		this.networks = networks;
		this.venues = venues;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		List networks = this.networks;
		List items = this.venues;
		DorreraUser user = DorreraUser.getCached(activity);
		if (user != null && networks != null) {
			String[] bssids = new String[networks.size()];
			int i = 0;

			// Each BSSID is read from the raw networks list in its original order, not from the
			// sorted items.
			for (int j = bssids.length; i < j; i++) {
				bssids[i] = ((WimapNetwork) networks.get(i)).bssid;
			}

			(new ApiWimapFoursquareCheck(user, bssids)).submit(null);
		}

		activity.pagerAdapter.setItems(items);
		activity.listPager.setCurrentItem(0, false);
		activity.hideListSheet();
		activity.hideLoading();
		if (activity.reverseGeocode == null && items != null && !items.isEmpty()) {
			activity.selectNetwork(MapActivity.SelectionSource.NONE, ((MapActivity.NetworkItem) items.get(0)).network);
		}
	}
}
