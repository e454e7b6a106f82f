/*
 * Small key-to-long cache kept in a store. store inserts a key and value pair unless the key is
 * null. lookup walks the store with an RxCacheFilter and returns the value the filter captured, or
 * 0 when it captured none. compare treats entries with the same key as equal.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class RXdataCache implements KryoSerializable, Cacheable {
	public static long lookup(final Context context, final String key) {
		final RxCacheFilter filter = new RxCacheFilter(key);
		CacheManager.getInstance(context).getStore(RXdataCache.class).setIndexFilter(filter).removeLast();
		// Example: with no entry for key "a", the filter keeps its placeholder, whose value is
		// null, so 0 is returned; a stored 42 returns 42.
		return (filter.getValue() != null) ? filter.getValue() : 0;
	}

	public static void store(final Context context, final String key, final Long value) {
		if (key != null) {
			final RXdataCache entity = new RXdataCache();
			entity.key = key;
			entity.value = value;
			CacheManager.getInstance(context).getStore(RXdataCache.class).insert(entity);
		}
	}

	@SuppressWarnings("unused")
	protected RXdataCache() {} // for kryo
	private String key;
	private Long value;

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		final RXdataCache other = (RXdataCache) another;
		if (key.equals(other.key)) {
			return Cacheable.ComparisonResult.EQUAL;
		} else return Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		key = input.readString();
		// A fixed-width long; write unboxes value, so value must be non-null when written.
		value = input.readLong();
	}

	@Override
	public String toString() {
		return key + " - " + value;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(key);
		output.writeLong(value);
	}

	private final static class RxCacheFilter implements IndexedFilter {
		private RXdataCache cache = null;
		private String key;

		public RxCacheFilter(final String key) {
			// Starts as an empty placeholder rather than null, so the null check in getValue does
			// not trip before a match; its value field stays null until accept replaces it.
			cache = new RXdataCache();
			this.key = key;
		}

		public final Long getValue() {
			return ((cache != null) ? cache.value : Long.valueOf(0L));
		}

		@Override
		public final boolean accept(final int potentionalIndex, final Cacheable entityToCheck) {
			final RXdataCache other = (RXdataCache) entityToCheck;
			if (other.key.equals(key)) {
				// Each matching entry overwrites the captured one, so the value comes from the
				// last match the store presents.
				cache = other;
				return true;
			} else return false;
		}
	}
}
