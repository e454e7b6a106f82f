/*
 * Static facade that loads a MetadataProvider implementation by reflection and forwards lookups to
 * it, returning fixed defaults when the provider answers null. init must run first, or compare and
 * getConfig throw NullPointerException. The provider is shared static state, set at most once.
 */
package me.dorrera.processing.meta;

import me.dorrera.androidApp.api.Request;
import me.dorrera.processing.ApiMetadata;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;

/**
 * Metadata lookup backed by a MetadataImpl class loaded by reflection
 */
public final class Metadata {

	private static MetadataProvider provider;

	/**
	 * These are the fallbacks for null provider answers; the config default is version 1, limit 0,
	 * CACHE location, unencrypted.
	 */
	private static final ApiMetadata defaultResult = new ApiMetadata(null, false, 0L);
	private static final CacheConfig defaultConfig = new CacheConfig(1, 0, CacheLocation.CACHE, false);

	public static ApiMetadata compare(Class<? extends Request> cached) {
		if (provider == null) {
			throw new NullPointerException("init not called!");
		}

		final ApiMetadata result = provider.compare(cached);
		return (result != null) ? result : defaultResult;
	}

	public static void init() {
		if (provider == null) {
			try {
				// Any failure to find, instantiate or cast the class is rethrown unchecked, and
				// provider stays null.
				provider = (MetadataProvider) Class.forName("me.dorrera.processing.meta.MetadataImpl").newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static CacheConfig getConfig(Class<? extends Cacheable> clazz) {
		if (provider == null) {
			throw new NullPointerException("init not called!");
		}

		final CacheConfig result = provider.getConfig(clazz);
		return (result != null) ? result : defaultConfig;
	}

	public interface MetadataProvider {

		public ApiMetadata compare(Class<? extends Request> cached);

		public CacheConfig getConfig(Class<? extends Cacheable> clazz);

	}

}
