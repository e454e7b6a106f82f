package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * cache filter predicate that includes the entry index in predicate evaluation
 */
public interface IndexedFilter<T extends Cacheable<T>>
{
	/**
	 * Return true to keep the item. The index is passed alongside it so a filter can select by
	 * position.
	 */
	boolean accept(int index, T item);
}
