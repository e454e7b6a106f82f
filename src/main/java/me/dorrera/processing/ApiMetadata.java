package me.dorrera.processing;

/**
 * Immutable per-request settings. Metadata falls back to no result class, a single result and no
 * caching.
 */
public final class ApiMetadata {

	/**
	 * The Cacheable type the response data is stored as, or null when the response is not cached.
	 */
	public final Class resultClass;
	/**
	 * True when the response data is a list of resultClass items, false for a single item.
	 */
	public final boolean collection;
	/**
	 * Milliseconds a cached call stays fresh; 0 or less turns the call cache off.
	 */
	public final long maxAge;

	public ApiMetadata(Class resultClass, boolean collection, long maxAge) {
		this.resultClass = resultClass;
		this.collection = collection;
		this.maxAge = maxAge;
	}

}
