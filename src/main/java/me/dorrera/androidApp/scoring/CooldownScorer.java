/*
 * Gives favorite networks 500 points and all others none, except that a favorite scores 0 while
 * less than 12 minutes have passed since lastAttemptNanos.
 */
package me.dorrera.androidApp.scoring;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.connect.Scorer;
import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Scores favored networks, withholding the score while a recent attempt is within the cooldown.
 *
 * @see me.dorrera.androidApp.connect.Scorer
 */
public final class CooldownScorer implements Scorer {

    /**
     * Compared against System.nanoTime(); any value of 0 or below, including the default, counts
     * as no attempt and skips the cooldown.
     */
    public long lastAttemptNanos = Long.MIN_VALUE;

    private static final long COOLDOWN_NANOS = TimeUnit.MINUTES.toNanos(12);

    @Override
    public int score(final NetworkItem network) {
        int score = 0;

        if (network.favorite) {
            if (lastAttemptNanos > 0L) {
                long currentNanos = System.nanoTime();

                // Example: an attempt 5 minutes ago scores 0, and one 12 or more minutes ago
                // scores 500.
                if (currentNanos < lastAttemptNanos + COOLDOWN_NANOS) {
                    score += 0;
                } else {
                    score += 500;
                }
            } else {
                score += 500;
            }
        }

        return score;
    }

}
