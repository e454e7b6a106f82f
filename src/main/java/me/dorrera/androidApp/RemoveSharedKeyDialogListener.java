/*
 * On confirm, logs the event, then asks the server to remove the shared key for this network,
 * identified by its mac, using the cached user's cacheKey. The result goes to
 * SharedKeyRemoveCallback, which updates the cache and the UI.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiSharedKeyRemove;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;

final class RemoveSharedKeyDialogListener implements MaterialDialog.SingleButtonCallback {

	private final MyNetworksActivity activity;
	private final SharedNetworkSimple sharedNetwork;

	RemoveSharedKeyDialogListener(MyNetworksActivity activity, SharedNetworkSimple sharedNetwork) {
		this.activity = activity;
		this.sharedNetwork = sharedNetwork;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		MyNetworksActivity activity = this.activity;
		SharedNetworkSimple sharedNetwork = this.sharedNetwork;
		
		Object[] args = new Object[1];
		args[0] = sharedNetwork.mac;
		
		activity.trackEvent("dialog_remove", "ok", null);

		String networkId = sharedNetwork.mac;
		String cacheKey = DorreraUser.getCached(activity).cacheKey();
		
		// The dialog returns at once; the cache and the drawer change only when the callback
		// receives a result.
		new ApiSharedKeyRemove(networkId, cacheKey).submit(new SharedKeyRemoveCallback(activity, sharedNetwork));
	}
	
}
