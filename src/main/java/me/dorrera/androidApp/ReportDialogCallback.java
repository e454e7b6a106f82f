package me.dorrera.androidApp;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiWimapReportAdd;

/**
 * Sends what the user wrote in the map's report dialog about the network shown on the given page.
 * An empty text or a page without a network sends nothing.
 */
final class ReportDialogCallback implements MaterialDialog.InputCallback {
	private final NetworkDetailFragment fragment;

	ReportDialogCallback(NetworkDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
		if (fragment.item == null || input == null || input.length() == 0) {
			return;
		}
		DorreraUser user = DorreraUser.getCached(dialog.getContext());
		new ApiWimapReportAdd(user, fragment.item.network, input.toString()).submit(null);
		Toast.makeText(dialog.getContext().getApplicationContext(), R.string.dialog_report_sent, Toast.LENGTH_SHORT).show();
	}
}
