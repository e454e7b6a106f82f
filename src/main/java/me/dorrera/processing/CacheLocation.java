package me.dorrera.processing;

/**
 * Storage location for cached data
 */
public enum CacheLocation {

	/**
	 * Chosen per type through CacheConfig.location. CACHE is the fallback location.
	 */
	CACHE,

	DATA,

	EXTERNAL,

	KEEP

}
