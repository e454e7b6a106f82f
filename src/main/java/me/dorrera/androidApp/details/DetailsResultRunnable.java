package me.dorrera.androidApp.details;

import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;

/**
 * Runs on the UI thread via view.post. Results for the loader are applied to its owning holder.
 */
final class DetailsResultRunnable implements Runnable {
	private final VenueDetailsHolder.DetailsLoader loader;
	private final FoursquareVenue venue;
	private final FacebookPageInfo info;

	DetailsResultRunnable(VenueDetailsHolder.DetailsLoader loader, FoursquareVenue venue, FacebookPageInfo info) {
		this.loader = loader;
		this.venue = venue;
		this.info = info;
	}

	public final void run() {
		if (loader.outer.loader != loader) {
			return;
		}
		// set venue info
		loader.outer.venue = venue;
		loader.outer.facebookInfo = info;
		// Releasing the loader lets the next bind start a new load for the same network.
		loader.outer.loader = null;

		if (loader.outer.listener != null) {
			VenueDetailsHolder.DetailsListener listener = loader.outer.listener;
		}

		// refresh content
		loader.outer.refresh();
	}
}
