/*
 * Holds a venue and a Facebook page captured at construction, so they can be applied to the result
 * activity later when this Runnable runs.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;

final class ResultVenueRunnable implements Runnable {
    private final ResultActivity activity;
    private final FoursquareVenue venue;
    private final FacebookPageInfo page;

    ResultVenueRunnable(final ResultActivity activity, final FoursquareVenue venue, final FacebookPageInfo page) {
        this.activity = activity;
        this.venue = venue;
        this.page = page;
    }

    @Override
    public void run() {
        activity.applyVenueInfo(venue, page);
    }
}
