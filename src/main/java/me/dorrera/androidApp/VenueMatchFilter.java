package me.dorrera.androidApp;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.processing.Cacheable;

/**
 * Looks up the cached venue with the given id and hands it to the dashboard; the read ends at the
 * match.
 */
final class VenueMatchFilter implements IndexedFilter {
    private final MyDashboardActivity activity;
    private final String venueId;

    VenueMatchFilter(MyDashboardActivity activity, String venueId) {
        this.activity = activity;
        this.venueId = venueId;
    }

    @Override
    public boolean accept(int index, Cacheable item) {
        final MyVenue venue = (MyVenue) item;
        if (venue.venueId.equals(venueId)) {
            activity.venue = venue;
            return true;
        }
        return false;
    }
}
