package me.dorrera.androidApp;

import com.google.android.material.snackbar.Snackbar;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.system.SharedNetworksManager;

/**
 * Handles the shared key removal result: on success it refreshes shared networks and the drawer;
 * in both cases it shows a snackbar.
 */
final class SharedKeyRemoveCallback implements ApiResultCallback {
	
	private final MyNetworksActivity activity;

	SharedKeyRemoveCallback(MyNetworksActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(ApiResult result) {
		MyNetworksActivity activity = this.activity;

		if (result.success) {
			SharedNetworksManager.getInstance(activity).refreshInBackground(true);

			Snackbar.make(activity.coordinatorLayout, R.string.unlock_remove_success, Snackbar.LENGTH_SHORT).show();

			activity.setupDrawer();
		} else {
			Snackbar.make(activity.coordinatorLayout, R.string.unlock_remove_failure, Snackbar.LENGTH_SHORT).show();
		}
	}
}
