package me.dorrera.androidApp;

import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;

/**
 * Passes the Foursquare venue and Facebook page results from a VenueLookupThread to its activity.
 */
final class ResultVenueRunnable implements Runnable {
    private final ResultActivity.VenueLookupThread owner;
    private final FoursquareVenue venue;
    private final FacebookPageInfo page;

    ResultVenueRunnable(final ResultActivity.VenueLookupThread owner, final FoursquareVenue venue, final FacebookPageInfo page) {
        this.owner = owner;
        this.venue = venue;
        this.page = page;
    }

    @Override
    public void run() {
        final ResultActivity.VenueLookupThread owner = this.owner;
        // Applies the venue and page on whichever thread runs this runnable.
        owner.activity.applyVenueInfo(venue, page);
    }
}
