/*
 * Handles a finished size request for an offline city download. It acts only while the activity
 * still holds a progress dialog, which OfflineCancelDismissListener clears on cancel. With an
 * estimated size it removes the city's stored networks and both image files, then enqueues the
 * request; without one it shows an error toast.
 */
package me.dorrera.androidApp;

import android.widget.Toast;

import java.io.File;

import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.offline.OfflineNetworks;

final class OfflineDownloadCallback2 implements OfflineCityManager.RequestCallback {
	
	private final OfflineCitiesActivity activity;

	OfflineDownloadCallback2(OfflineCitiesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onRequestReady(OfflineCityManager.DownloadRequest request) {
		OfflineCitiesActivity activity = this.activity;
		
		if (activity.progressDialog != null) {
			activity.updateProfileTip();

			// The old networks and images are deleted before the request is queued, so nothing of
			// the earlier copy stays stored for this city id.
			if (request.sizeEstimated) {
				OfflineNetworks networkStorage = OfflineNetworks.getInstance(activity);
				networkStorage.removeNetworks(request.cityId);

				OfflineCityManager cityManager = OfflineCityManager.getInstance(activity);
				File oldImage = cityManager.getPanoramioFile(activity.panoramioImage);
				// A file is deleted only when getPanoramioFile or getImageFile returns one.
				if (oldImage != null) {
					oldImage.delete();
				}

				oldImage = OfflineCityManager.getInstance(activity).getImageFile(activity.image500px);
				if (oldImage != null) {
					oldImage.delete();
				}

				OfflineCityManager.getInstance(activity).enqueue(false, request);
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.offline_error_count, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
