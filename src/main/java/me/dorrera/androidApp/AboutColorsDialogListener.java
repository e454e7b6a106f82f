/*
 * Reports the "ok" action of the about-colors dialog through MapActivity.trackEvent when its
 * button callback fires, and keeps no state of its own.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class AboutColorsDialogListener implements MaterialDialog.SingleButtonCallback {
	private final MapActivity activity;

	AboutColorsDialogListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		activity.trackEvent("dialog_about_colors", "ok", null);
	}
}
