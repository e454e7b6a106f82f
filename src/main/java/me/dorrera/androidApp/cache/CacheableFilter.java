package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * basic cache filter predicate
 */
public interface CacheableFilter<T extends Cacheable<T>>
{
	/**
	 * Return true to keep the item. Only the item itself is seen, never its index.
	 */
	boolean accept(T item);
}
