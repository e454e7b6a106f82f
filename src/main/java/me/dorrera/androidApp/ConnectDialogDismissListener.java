package me.dorrera.androidApp;

import android.content.DialogInterface;

final class ConnectDialogDismissListener implements DialogInterface.OnDismissListener {
	private final ConnectDialogActivity activity;

	ConnectDialogDismissListener(final ConnectDialogActivity activity) {
		this.activity = activity;
	}

	/**
	 * Calls {@link android.app.Activity#finish()} when the Dialog is dismissed.
	 *
	 * @param dialog The dialog that was dismissed.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Closing the dialog by any path finishes the hosting activity.
		this.activity.finish();
	}
}
