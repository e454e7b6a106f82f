package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * merge function for combining two cache items
 */
public interface PairMerger<T extends Cacheable<T>>
{
	/**
	 * Merges other into receiver in place. Nothing is returned, so receiver holds the result.
	 */
	void combine(T receiver, T other);
}
