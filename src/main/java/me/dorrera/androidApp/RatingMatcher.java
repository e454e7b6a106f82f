/*
 * Cache filter that keeps only the ratings for the network the result activity shows, by comparing
 * each rating's mac with the activity's bssid.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.cache.CacheableFilter;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.processing.Cacheable;

final class RatingMatcher implements CacheableFilter {
    private final ResultActivity activity;

    RatingMatcher(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(final Cacheable c) {
        final ResultActivity activity = this.activity;
        return ((WimapRating) c).mac.equals(activity.bssid);
    }
}
