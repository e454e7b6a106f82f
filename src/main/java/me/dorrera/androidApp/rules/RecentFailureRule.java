package me.dorrera.androidApp.rules;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

/**
 * Reject networks that have failed a connection attempt recently by applying an escalating pause.
 *
 * @see NetworkHistory
 * @see NetworkItem
 */
public final class RecentFailureRule implements Filter {

    /** Reference time for {@link #lastFailedSsid}, from System.nanoTime(). */
    public long lastCheckNanos;

    /** SSID skipped while within FAILURE_WINDOW_NANOS of lastCheckNanos, absent by default. */
    public String lastFailedSsid;

    /**
     * The in-memory skip lasts 45 minutes from lastCheckNanos, independent of the stored history.
     */
    private static final long FAILURE_WINDOW_NANOS = TimeUnit.MINUTES.toNanos(45);

    private Context context;

    /** Failure count above which the maximum pause applies. */
    private static final int NETWORK_TERMINAL_LIMIT = 40;

    public RecentFailureRule(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        // Long.MIN_VALUE plus the window stays far below normal System.nanoTime() readings, so the
        // in-memory skip is off until a caller sets this field.
        this.lastCheckNanos = Long.MIN_VALUE;
    }

    @Override
    public boolean accepts(NetworkItem candidate) {
        // Candidates without a BSSID are never rejected by this rule.
        if (candidate.bssid == null) {
            return false;
        }

        // Skip the SSID recorded in memory while within the failure window
        long currentNanos = System.nanoTime();

        if (lastFailedSsid != null && lastFailedSsid.equals(candidate.ssid)) {
            if (currentNanos < lastCheckNanos + FAILURE_WINDOW_NANOS) {
                return false;
            }
        }

        // Count recorded failures for this SSID and security type near the current location
        FailureCounter counter = new FailureCounter(candidate.ssid, candidate.security.securityType, candidate.location);

        // The filter runs only for its side effects; count and lastTimestamp are read from the
        // counter afterwards.
        CacheManager.getInstance(context).getStore(NetworkHistory.class).setIndexFilter(counter).removeLast();

        if (counter.count > 0) {
            final long pauseMs;

            // Cap value to maximum period when the number of failures becomes unreasonably large
            if (counter.count > NETWORK_TERMINAL_LIMIT) {
                // The maximum period is the pause given at the terminal limit itself.
                pauseMs = TimeUnit.MINUTES.toMillis(fibonacci(NETWORK_TERMINAL_LIMIT));
            } else {
                // Counts below 3 are treated as 3
                int effectiveCount = counter.count < 3 ? 3 : counter.count;

                // Pause in minutes grows with the Fibonacci number of the count
                pauseMs = TimeUnit.MINUTES.toMillis(fibonacci(effectiveCount));
            }

            // Finally determine if specified candidate should be rejected
            long now = System.currentTimeMillis();
            // Example: 4 failures give F(4) = 3 minutes, so a last failure 2 minutes ago rejects
            // for 1 more minute. Counts of 1 or 2 pause 2 minutes.
            boolean reject = now < counter.lastTimestamp + pauseMs;

            if (reject) {
                Object[] logArgs = new Object[] {
                        candidate.bssid,
                        candidate.ssid,
                        pauseMs / DateUtils.MINUTE_IN_MILLIS,
                        (counter.lastTimestamp + pauseMs - now) / DateUtils.MINUTE_IN_MILLIS
                };
            }

            return reject;
        }

        return false;
    }

    /**
     * Computes n:th Fibonacci number.
     * Formula: F(n) = n <= 0 ? 0 : n == 1 ? 1 : F(n - 1) + F(n - 2);
     * Sequence: 0, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55, ...
     */
    private int fibonacci(int n) {
        return n <= 0 ? 0 : n == 1 ? 1 : fibonacci(n - 1) + fibonacci(n - 2);
    }

    /**
     * Counts FAILURE entries with the same SSID and security type whose GeoMath.distance from
     * location is below 700.
     */
    private final class FailureCounter implements IndexedFilter {

        private final String ssid;
        private final SecurityType security;
        private final Geolocation location;
        int count;
        long lastTimestamp;

        public FailureCounter(String ssid, SecurityType security, Geolocation location) {
            this.ssid = ssid;
            this.security = security;
            this.location = location;
            this.lastTimestamp = -1;
        }

        @Override
        public boolean accept(int index, Cacheable cacheable) {
            NetworkHistory entry = (NetworkHistory) cacheable;

            // networkName must be non-null; a null ssid matches no entry.
            if (entry.networkName.equals(ssid) && entry.state == security
                    && entry.outcome == NetworkHistory.Outcome.FAILURE) {
                // Entries or candidates without a location are never counted.
                if (location != null && entry.location != null) {
                    double distance = GeoMath.distance(location, entry.location);

                    if (distance < 700.0) {
                        // Keeps the timestamp of the last matching entry in store order, which is
                        // not necessarily the newest.
                        lastTimestamp = entry.timestamp;
                        count++;
                    }
                }
            }

            // Always false; the results are read from the counter fields.
            return false;
        }
    }
}
