/*
 * Comparator singleton that orders locale stats by count.
 */
package me.dorrera.androidApp.cards;

import java.util.Comparator;

import me.dorrera.androidApp.requests.data.NetworkStats;

/**
 * Orders locale stats by ascending count.
 */
final class LocaleComparator implements Comparator {
    static final Comparator BY_COUNT;

    static {
        BY_COUNT = new LocaleComparator();
    }

    private LocaleComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        NetworkStats.LocaleStat l1=(NetworkStats.LocaleStat)o1;
        NetworkStats.LocaleStat l2=(NetworkStats.LocaleStat)o2;

        // Returns -1, 0 or 1 by comparing the counts directly, e.g. counts 5 and 9 give -1, so 5
        // sorts first.
        return l1.count == l2.count ? 0 : l1.count > l2.count ? 1 : -1;
    }
}
