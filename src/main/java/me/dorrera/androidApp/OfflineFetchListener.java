/*
 * Activates freshly fetched remote-config values on the activity once the fetch succeeds; unlike
 * MyNetworksFetchListener, it leaves the options menu alone.
 */
package me.dorrera.androidApp;

import com.google.android.gms.tasks.OnSuccessListener;

final class OfflineFetchListener implements OnSuccessListener<Object> {

	private final OfflineCitiesActivity activity;

	OfflineFetchListener(OfflineCitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object o) {
		OfflineCitiesActivity activity = this.activity;
		
		activity.remoteConfig.activate();
	}
	
}
