/*
 * After a remote-config fetch succeeds, activates the fetched values on the activity's
 * remoteConfig and rebuilds the options menu so it reflects them.
 */
package me.dorrera.androidApp;

import com.google.android.gms.tasks.OnSuccessListener;

final class MyNetworksFetchListener implements OnSuccessListener<Object> {

	private final MyNetworksActivity activity;

	MyNetworksFetchListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object o) {
		MyNetworksActivity activity = this.activity;
		
		activity.remoteConfig.activate();
		
		activity.supportInvalidateOptionsMenu();
	}
	
}
