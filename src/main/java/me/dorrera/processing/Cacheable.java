package me.dorrera.processing;

import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Type for objects that get cached, serialized with Kryo
 *
 * @param <T>
 *            the type this object is compared against
 */
public interface Cacheable<T> extends KryoSerializable {

	/**
	 * Compare with a cached object
	 *
	 * @param cached the old cached value
	 * @return the result of the comparison
	 */
	public ComparisonResult compare(final T cached);

	/**
	 * Result of compare(cached), describing this object relative to the cached value.
	 */
	public enum ComparisonResult {
		DIFFERENT,
		EQUAL,
		BIGGER,
		SMALLER
	}

}
