package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class OfflineCityRemoveCancelListener implements f_2.i {

	private final OfflineCitiesActivity activity;

	OfflineCityRemoveCancelListener(OfflineCitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(f_2 dialog) {
		activity.trackEvent("dialog_remove", "cancel", null);
	}

}
