package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * cache filter predicate that includes the entry index in predicate evaluation
 */
public interface IndexedFilter<T extends Cacheable<T>>
{
	/**
	 * Called for every entry read; returning true ends the read at this entry, as if the end of
	 * the cache was reached. The index is passed alongside it so a filter can select by position.
	 */
	boolean accept(int index, T item);
}
