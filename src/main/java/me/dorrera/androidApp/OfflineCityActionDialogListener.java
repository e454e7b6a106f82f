package me.dorrera.androidApp;

import android.view.View;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.offline.OfflineCityManager;

/**
 * Confirm handler that starts downloading the captured city request, passing along the captured
 * view.
 */
final class OfflineCityActionDialogListener implements f_2.i {

	private final OfflineCitiesActivity activity;
	private final OfflineCityManager.DownloadRequest cityHolder;
	private final View view;

	OfflineCityActionDialogListener(OfflineCitiesActivity activity, OfflineCityManager.DownloadRequest cityHolder, View view) {
		this.activity = activity;
		this.cityHolder = cityHolder;
		this.view = view;
	}

	@Override
	public final void a(f_2 dialog) {
		OfflineCitiesActivity activity = this.activity;
		OfflineCityManager.DownloadRequest cityHolder = this.cityHolder;
		View view = this.view;
		
		activity.startDownload(cityHolder, view);
	}

}
