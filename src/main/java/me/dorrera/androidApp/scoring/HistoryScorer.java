/*
 * Scores a network between -100 and 100 from the successes and failures recorded in NetworkHistory
 * for the same SSID and security type, within two days and near the item's location. score builds
 * a SuccessCounter, runs it over the history store as an index filter, and turns the two counts
 * into ratios whose difference is scaled by 100 and rounded up.
 */
package me.dorrera.androidApp.scoring;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

/**
 * Scores networks by their recent connection successes and failures near the current location.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class HistoryScorer implements Scorer {

    private static final long WINDOW_MILLIS = TimeUnit.DAYS.toMillis(2);

    private Context context;

    public HistoryScorer(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
    }

    @Override
    public int score(NetworkItem item) {
        double successRatio = 0.0;
        double failureRatio = 0.0;

        // Count recent successes and failures for this network
        SuccessCounter counter = new SuccessCounter(item.ssid,item.security.securityType, item.location);
        // The counter's accept tallies each visited entry; the counts are read only after this
        // call returns.
        CacheManager.getInstance(context).getStore(NetworkHistory.class).setIndexFilter(counter).removeLast();

        if (counter.successes > 0 || counter.failures > 0) {
            Object[] logArgs = new Object[] { item.ssid, item.bssid, counter.successes, counter.failures };
        }

        // Successes score (0.1 x)^2 and failures 0.8 + log10(0.2 + 0.1 x),
        // both capped at 1.0 above 10 entries

        if (counter.successes > 0) {
            successRatio = counter.successes > 10 ? 1.0 : Math.pow(0.1 * counter.successes, 2.0);
        }

        if (counter.failures > 0) {
            // Failures weigh more than successes early on: one failure gives about 0.277 and ten
            // about 0.879, then the ratio jumps to 1.0 at eleven.
            failureRatio = counter.failures > 10 ? 1.0 : Math.log10(0.2 + 0.1 * counter.failures) + 0.8;
        }

        // Difference scaled to 100 and rounded up
        double ratioDiff = (successRatio - failureRatio) * 100.0;
        // Example: 5 successes and 1 failure give 0.25 - 0.277, times 100 is about -2.7, rounded
        // up to -2; no matching entries give 0.
        return (int) Math.ceil(ratioDiff);
    }

    private final class SuccessCounter implements IndexedFilter {

        private final String ssid;
        private final SecurityType security;
        private final Geolocation location;
        private final long cutoffMillis;
        int successes;
        int failures;

        public SuccessCounter(String ssid, SecurityType security, Geolocation location) {
            this.ssid = ssid;
            this.security = security;
            this.location = location;
            // The cutoff is fixed when the counter is built, two days before the scoring call.
            this.cutoffMillis = System.currentTimeMillis() - WINDOW_MILLIS;
        }

        @Override
        public boolean accept(int index, Cacheable cacheable) {
            NetworkHistory entry = (NetworkHistory) cacheable;

            if (entry.networkName.equals(ssid) && entry.state == security && entry.timestamp > cutoffMillis) {
                // Entries count only when both locations are known, so an item without a location
                // always scores 0.
                if (location != null && entry.location != null) {
                    double distance = GeoMath.distance(location, entry.location);

                    if (distance < 700.0) {
                        switch (entry.outcome) {
                            case SUCCESS:
                                ++successes;
                                break;
                            case FAILURE:
                                ++failures;
                                break;
                        }
                    }
                }
            }

            // Always false; the filter is used only for its effect on the counts.
            return false;
        }
    }
}
