/*
 * Carries out a confirmed removal of an offline city. It logs the choice, then takes the city out
 * of the download manager's current slot or out of its pending, waiting and failed queues. It
 * reports "cancel" or "remove" to analytics, marks the stored city deleted and starts cleanup.
 * Last it refreshes the notification, the manager's listeners and the drawer. A null city skips
 * everything except the tracking and the drawer refresh.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Iterator;

import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.NotificationHelper;

final class OfflineCityRemoveDialogListener implements MaterialDialog.SingleButtonCallback {

	private final OfflineCitiesActivity activity;
	private final WimapStoredCity city;

	OfflineCityRemoveDialogListener(OfflineCitiesActivity activity, WimapStoredCity city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		OfflineCitiesActivity activity = this.activity;
		WimapStoredCity city = this.city;
		
		activity.trackEvent("dialog_remove", "ok", null);

		OfflineCityManager cityManager = OfflineCityManager.getInstance(activity);

		if (city != null) {
			boolean cancelled;

			if (cityManager.current != null && city.cityId.equals(cityManager.current.cityId)) {
				// The city is being downloaded right now: stop it and move on
				cityManager.pending.remove();
				cityManager.current.cancel();
				cityManager.current = null;
				cityManager.startNext();

				cancelled = true;
			} else {
				// Otherwise all three queues are scanned in full, and every request with this city
				// id is removed; cancelled records whether any was found.
				cancelled = false;

				Iterator<OfflineCityManager.DownloadRequest> queueIterator = cityManager.pending.iterator();
				while (queueIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = queueIterator.next();
					if (city.cityId.equals(request.cityId)) {
						queueIterator.remove();
						cancelled = true;
					}
				}

				Iterator<OfflineCityManager.DownloadRequest> waitingIterator = cityManager.waiting.iterator();
				while (waitingIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = waitingIterator.next();
					if (city.cityId.equals(request.cityId)) {
						waitingIterator.remove();
						cancelled = true;
					}
				}

				Iterator<OfflineCityManager.DownloadRequest> failedIterator = cityManager.failed.iterator();
				while (failedIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = failedIterator.next();
					if (city.cityId.equals(request.cityId)) {
						failedIterator.remove();
						cancelled = true;
					}
				}
			}

			AnalyticsTracker2 tracker = AnalyticsTracker2.getInstance(cityManager.appContext);

			// The action is "cancel" when a running or queued request was dropped, else "remove".
			tracker.sendEvent(null, "offline", cancelled ? "cancel" : "remove", city.name, 0L);

			// The stored city is marked deleted once; its id is recorded before the remover
			// thread starts, which then deletes its networks, tiles and images.
			if (WimapStoredCity.markDeleted(cityManager.appContext, city)) {
				cityManager.deletedKeys.add(city.cityId);
				cityManager.startWorker();
			}

			// Notification and listeners are refreshed whether or not anything was cancelled or
			// marked deleted.
			NotificationHelper.getInstance(cityManager.appContext).refresh();
			cityManager.notifyListeners();
		}

		// Runs even when city is null.
		activity.setupDrawer();
	}

}
