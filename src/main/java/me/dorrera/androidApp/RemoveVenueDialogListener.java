/*
 * On confirm, logs a "dialog_remove"/"ok" event labelled "my_dorrera", deletes matching venues
 * from the local MyVenue cache store, then rebuilds the drawer; no server request is made here.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.MyVenue;

final class RemoveVenueDialogListener implements MaterialDialog.SingleButtonCallback {

	private final MyNetworksActivity activity;
	private final MyVenue venue;

	RemoveVenueDialogListener(MyNetworksActivity activity, MyVenue venue) {
		this.activity = activity;
		this.venue = venue;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		MyNetworksActivity activity = this.activity;
		MyVenue venue = this.venue;
		
		Object[] args = new Object[1];
		args[0] = venue.venueId;
		
		activity.trackEvent("dialog_remove", "ok", "my_dorrera");

		final String venueId = venue.venueId;
		
		// Removes every cached venue that MyNetworksActivity.matchesVenueName accepts for this
		// venueId; Integer.MAX_VALUE puts no practical cap on how many.
		CacheManager.getInstance(activity).getStore(MyVenue.class).setItemFilter(candidate -> {
			return MyNetworksActivity.matchesVenueName(venueId, (MyVenue) candidate);
		}).removeUpTo(Integer.MAX_VALUE);
		
		activity.setupDrawer();
	}

}
