package me.dorrera.androidApp.scoring;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Scores the recorded SSID higher the more recently it was recorded, fading over the window.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class RecentSsidScorer implements Scorer {

    public static final long RECENT_WINDOW_NANOS = TimeUnit.MINUTES.toNanos(45);

    /** Time lastSsid was recorded, from System.nanoTime(); absent by default */
    public long lastSeenNanos = Long.MIN_VALUE;

    /** SSID to score */
    public String lastSsid;

    @Override
    public int score(final NetworkItem network) {
        int score = 0;

        // With the default null lastSsid, every network scores 0.
        if (lastSsid != null && lastSsid.equals(network.ssid)) {
            long currentNanos = System.nanoTime();

            // add an amount inversely correlated with time elapsed
            if (currentNanos < lastSeenNanos + RECENT_WINDOW_NANOS) {
                // This is the fraction of the 45-minute window used: 15 minutes gives 1/3, so 1000
                // - 333.3 truncates to 666.
                double elapsed = (currentNanos - lastSeenNanos) / (double) RECENT_WINDOW_NANOS;
                score = (int) (1000 - 1000 * elapsed);
            }
        }

        return score;
    }

}
