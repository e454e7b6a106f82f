/*
 * Immutable bundle of a cache's version, limit, storage location and encryption flag, all set once
 * in the constructor.
 */
package me.dorrera.processing;

public final class CacheConfig {

	public final int version;
	public final int limit;
	public final CacheLocation location;
	public final boolean encrypted;

	public CacheConfig(int version, int limit, CacheLocation location, boolean encrypted) {
		this.version = version;
		this.limit = limit;
		this.location = location;
		this.encrypted = encrypted;
	}

	@Override
	public final String toString() {
		// For example, 1, 0, CACHE, false gives "v1 limit=0 location=CACHE encrypted=false".
		return "v" + version + " limit=" + limit + " location=" + location + " encrypted=" + encrypted;
	}

}
