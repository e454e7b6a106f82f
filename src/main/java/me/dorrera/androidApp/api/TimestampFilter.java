/*
 * Index filter that picks a cached request row that compares to a given request and sorts it as
 * fresh or stale by its timestamp against now minus maxAge.
 */
package me.dorrera.androidApp.api;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

final class TimestampFilter<T extends Cacheable<T>> implements IndexedFilter<T> {

	final private T cachedItem;
	final private long thresholdTime;
	final private boolean strict;
	int freshIndex, staleIndex;

	TimestampFilter(Request cachedItem, long maxAge, boolean strict) {
		this.cachedItem = (T)cachedItem;
		this.thresholdTime = System.currentTimeMillis() - maxAge;
		this.strict = strict;
	}

	/**
	 * strict accepts only SMALLER, otherwise EQUAL also passes. Example: maxAge 60000 at time
	 * 1000000 gives threshold 940000, so a row stamped 950000 is fresh. A hit at index 0 leaves
	 * both indices at 0, which reads as no hit.
	 */
	@Override public final boolean accept(int index, T item) {
		Cacheable.ComparisonResult result = item.compare(cachedItem);

		if(!(strict && result == Cacheable.ComparisonResult.SMALLER ||
			!strict && (result == Cacheable.ComparisonResult.SMALLER || result == Cacheable.ComparisonResult.EQUAL))) return false;

		if(((Request)item).timestamp > thresholdTime) {
			// newer than the threshold
			freshIndex = index;
		} else {
			// older than the threshold
			staleIndex = index;
		}

		// keep iterating while neither index is set
		return (freshIndex == 0 && staleIndex == 0) ? false : true;
	}
}
