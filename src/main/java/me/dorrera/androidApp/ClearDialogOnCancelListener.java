/*
 * Clears the activity's progressDialog reference when the dialog is cancelled, so later null
 * checks on that field see no open dialog.
 */
package me.dorrera.androidApp;

import android.content.DialogInterface;

final class ClearDialogOnCancelListener implements DialogInterface.OnCancelListener {
	private final MapActivity activity;

	ClearDialogOnCancelListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.progressDialog = null;
	}
}
