/*
 * When the dialog is cancelled, clears the activity's progressDialog, which
 * OfflineDownloadCallback2 checks before it acts on a finished request.
 */
package me.dorrera.androidApp;

import android.content.DialogInterface;

final class OfflineCancelDismissListener implements DialogInterface.OnCancelListener {
	
	private final OfflineCitiesActivity activity;

	OfflineCancelDismissListener(OfflineCitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.progressDialog = null;
	}

}
