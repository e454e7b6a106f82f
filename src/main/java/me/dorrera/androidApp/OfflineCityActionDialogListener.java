/*
 * Starts a download from a dialog button: on click it passes the stored DownloadRequest and view
 * to the activity's startDownload, ignoring which dialog or action fired it.
 */
package me.dorrera.androidApp;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.offline.OfflineCityManager;

final class OfflineCityActionDialogListener implements MaterialDialog.SingleButtonCallback {

	private final OfflineCitiesActivity activity;
	/**
	 * The DownloadRequest given to startDownload when the button is pressed.
	 */
	private final OfflineCityManager.DownloadRequest cityHolder;
	private final View view;

	OfflineCityActionDialogListener(OfflineCitiesActivity activity, OfflineCityManager.DownloadRequest cityHolder, View view) {
		this.activity = activity;
		this.cityHolder = cityHolder;
		this.view = view;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		OfflineCitiesActivity activity = this.activity;
		OfflineCityManager.DownloadRequest cityHolder = this.cityHolder;
		View view = this.view;
		
		activity.startDownload(cityHolder, view);
	}

}
