package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

/**
 * Logs that the about-colors dialog was acknowledged. It has no other effect on the activity.
 */
final class AboutColorsDialogListener implements f_2.i {
	private final MapActivity activity;

	AboutColorsDialogListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(f_2 dialog) {
		activity.trackEvent("dialog_about_colors", "ok", null);
	}
}
