package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import java.util.Iterator;

import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.system.AnalyticsTracker;
import me.dorrera.androidApp.system.NotificationHelper;

/**
 * Confirm handler that cancels any pending download of the city, deletes its stored data and
 * rebuilds the drawer.
 */
final class OfflineCityRemoveDialogListener implements f_2.i {

	private final OfflineCitiesActivity activity;
	private final WimapStoredCity city;

	OfflineCityRemoveDialogListener(OfflineCitiesActivity activity, WimapStoredCity city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public final void a(f_2 dialog) {
		OfflineCitiesActivity activity = this.activity;
		WimapStoredCity city = this.city;
		
		activity.trackEvent("dialog_remove", "ok", null);

		OfflineCityManager cityManager = OfflineCityManager.getInstance(activity);

		if (city != null) {
			boolean cancelled;

			// Relies on the current request being the queue head, because remove() drops the head
			// rather than searching for this city.
			if (cityManager.current != null && city.id.equals(cityManager.current.cityId)) {
				// The city is being downloaded right now: stop it and move on
				cityManager.queue.remove();
				cityManager.current.cancel();
				cityManager.current = null;
				cityManager.startNext();

				cancelled = true;
			} else {
				cancelled = false;

				// Otherwise every matching entry is dropped from the queue, waiting and failed
				// lists; cancelled records whether any entry existed.
				Iterator<OfflineCityManager.DownloadRequest> queueIterator = cityManager.queue.iterator();
				while (queueIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = queueIterator.next();
					if (city.id.equals(request.cityId)) {
						queueIterator.remove();
						cancelled = true;
					}
				}

				Iterator<OfflineCityManager.DownloadRequest> waitingIterator = cityManager.waitingRequests.iterator();
				while (waitingIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = waitingIterator.next();
					if (city.id.equals(request.cityId)) {
						waitingIterator.remove();
						cancelled = true;
					}
				}

				Iterator<OfflineCityManager.DownloadRequest> failedIterator = cityManager.failedRequests.iterator();
				while (failedIterator.hasNext()) {
					OfflineCityManager.DownloadRequest request = failedIterator.next();
					if (city.id.equals(request.cityId)) {
						failedIterator.remove();
						cancelled = true;
					}
				}
			}

			AnalyticsTracker tracker = AnalyticsTracker.getInstance(cityManager.context);

			// The event action is "cancel" if a pending request was dropped, otherwise "remove".
			tracker.sendEvent(null, "offline", cancelled ? "cancel" : "remove", city.name, 0L);

			// Stored data is cleaned up only if some exists; the id is recorded before
			// cleanupRemoved runs.
			if (WimapStoredCity.hasStoredData(cityManager.context, city)) {
				cityManager.removedCityIds.add(city.id);
				cityManager.cleanupRemoved();
			}

			// The notification and listeners are refreshed even when nothing was stored.
			NotificationHelper.getInstance(cityManager.context).refresh();
			cityManager.notifyChanged();
		}

		// Rebuilt even when city is null.
		activity.setupDrawer();
	}

}
