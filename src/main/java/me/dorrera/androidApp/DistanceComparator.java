package me.dorrera.androidApp;

import java.util.Comparator;

import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.data.SuggestedNetwork;

/**
 * Simple wrapper class to sort a list of suggestions by their location's distance from the current location.
 */
final class DistanceComparator implements Comparator {

    private final SuggestedNetworksSection2.SuggestionFetcher fetcher;

    DistanceComparator(SuggestedNetworksSection2.SuggestionFetcher fetcher) { this.fetcher = fetcher; }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Ascending distance from the section's lastLocation, re-read on every compare. Callers
        // sort only when it is non-null.
        return Double.compare(GeoMath.distance(fetcher.section().lastLocation, ((SuggestedNetwork) lhs).location), GeoMath.distance(fetcher.section().lastLocation, ((SuggestedNetwork) rhs).location));
    }

}
