/*
 * On the remove dialog's cancel button, records a "dialog_remove"/"cancel" event labelled
 * "my_dorrera" and changes nothing else.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class RemoveVenueCancelListener implements MaterialDialog.SingleButtonCallback {

	private final MyNetworksActivity activity;

	RemoveVenueCancelListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		activity.trackEvent("dialog_remove", "cancel", "my_dorrera");
	}

}
