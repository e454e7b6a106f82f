package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * basic cache filter predicate
 */
public interface CacheableFilter<T extends Cacheable<T>>
{
	/**
	 * Return true to let an entry selected for removal be removed. Only the item itself is seen,
	 * never its index.
	 */
	boolean accept(T item);
}
