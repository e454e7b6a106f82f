/*
 * Receives a prepared offline download request and acts only while the progress dialog is still
 * showing. It replaces that dialog with a confirmation showing the estimated size, or, when no
 * size estimate was made, with an API error message. Confirm passes the dialog's view, the request
 * and the dialog to onDownloadConfirmed, and cancel just dismisses it.
 */
package me.dorrera.androidApp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.util.StringUtils;

final class OfflineDownloadCallback implements OfflineCityManager.RequestCallback {
	private final MapActivity activity;

	OfflineDownloadCallback(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRequestReady(OfflineCityManager.DownloadRequest request) {
		MapActivity activity = this.activity;
		// A null progressDialog, for example after a cancel has cleared it, means the result is
		// ignored.
		if (activity.progressDialog != null) {
			activity.dismissProgressDialog();
			if (request.sizeEstimated) {
				View view = activity.getLayoutInflater().inflate(R.layout.dialog_offline_download, null, false);
				((TextView) view.findViewById(R.id.offline_size)).setText(StringUtils.formatBytes((double) request.totalBytes()));
				// Downloads larger than 2 MiB (2097152 bytes) start with the offline_wifi checkbox
				// ticked.
				if (request.totalBytes() > 2097152L) {
					((CheckBox) view.findViewById(R.id.offline_wifi)).setChecked(true);
				}

				// autoDismiss(false) keeps the dialog open after confirm, so onDownloadConfirmed
				// decides when it closes.
				new MaterialDialog.Builder(activity).customView(view, false).positiveText(R.string.offline_dialog_confirm)
						.negativeText(android.R.string.cancel).autoDismiss(false).cancelable(true)
						.onPositive((dialog, which) -> {
					activity.onDownloadConfirmed(view, request, dialog);
				}).onNegative((dialog, which) -> MapActivity.dismissDialog(dialog)).show();
			} else {
				activity.showMessageById(R.string.networks_error_api_error, true, false);
			}
		}
	}
}
