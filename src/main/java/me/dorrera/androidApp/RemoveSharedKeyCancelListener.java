/*
 * On the remove dialog's cancel button, records a "dialog_remove"/"cancel" event with no label
 * through the activity, and changes nothing else.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class RemoveSharedKeyCancelListener implements MaterialDialog.SingleButtonCallback {

	private final MyNetworksActivity activity;

	RemoveSharedKeyCancelListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		activity.trackEvent("dialog_remove", "cancel", null);
	}

}
