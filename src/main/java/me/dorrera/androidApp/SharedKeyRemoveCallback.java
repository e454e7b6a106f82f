/*
 * Handles the server's answer to a shared-key removal. On success it starts a background refresh
 * of shared networks, shows a success snackbar, drops every cached SharedNetworkSimple with the
 * same mac and rebuilds the drawer. On failure it only shows a failure snackbar and leaves the
 * cache as it is.
 */
package me.dorrera.androidApp;

import com.google.android.material.snackbar.Snackbar;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.system.SharedNetworksManager;

final class SharedKeyRemoveCallback implements ApiResultCallback {
	
	private final MyNetworksActivity activity;
	private final SharedNetworkSimple sharedNetwork;

	SharedKeyRemoveCallback(MyNetworksActivity activity, SharedNetworkSimple sharedNetwork) {
		this.activity = activity;
		this.sharedNetwork = sharedNetwork;
	}
	
	@Override
	public final void onResult(ApiResult result) {
		MyNetworksActivity activity = this.activity;

		if (result.success) {
			SharedNetworksManager.getInstance(activity).refreshInBackground(true);

			Snackbar.make(activity.coordinatorLayout, R.string.unlock_remove_success, Snackbar.LENGTH_SHORT).show();

			// The refresh lists the shared networks again only later, so the removed one leaves the
			// stored list now.
			CacheManager.getInstance(activity).getStore(SharedNetworkSimple.class).setItemFilter(candidate ->
					sharedNetwork.mac.equals(((SharedNetworkSimple) candidate).mac)).removeUpTo(Integer.MAX_VALUE);
			// Rebuilt after the cache removal, so the drawer no longer lists the removed network.
			activity.setupDrawer();
		} else {
			Snackbar.make(activity.coordinatorLayout, R.string.unlock_remove_failure, Snackbar.LENGTH_SHORT).show();
		}
	}
}
