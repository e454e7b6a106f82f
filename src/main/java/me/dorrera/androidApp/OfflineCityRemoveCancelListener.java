/*
 * On the remove dialog's cancel button, records a "dialog_remove"/"cancel" event through the
 * activity with no label, and changes nothing else.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class OfflineCityRemoveCancelListener implements MaterialDialog.SingleButtonCallback {

	private final OfflineCitiesActivity activity;

	OfflineCityRemoveCancelListener(OfflineCitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		activity.trackEvent("dialog_remove", "cancel", null);
	}

}
