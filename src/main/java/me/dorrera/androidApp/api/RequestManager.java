/*
 * Runs API requests off the main thread and keeps their results in a disk cache. Request.submit
 * wraps a request through wrapRequest and queues a RequestTask on a five-thread pool. The task
 * calls executeRequest, which tries the cache through validateCache and loadCachedResult; if that
 * fails, it checks connectivity, calls parseResponse and stores the data along with a Table row
 * linking the request row to its data rows. Results reach the main thread through mainHandler, and
 * cache work for one request class is serialized by locking that class object. init must run
 * before getInstance.
 */
package me.dorrera.androidApp.api;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.CacheableFilter;
import me.dorrera.androidApp.data.Table;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.processing.Cacheable;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.util.AppContexts;

public final class RequestManager {

	private static RequestManager instance;
	private static final Object lock = new Object();
	/**
	 * Only the first call creates the instance; later calls are ignored, even with another
	 * context.
	 */
	public static void init(Context context) {
		synchronized (lock) {
			if(instance == null) instance = new RequestManager(context);
		}
	}
	public static RequestManager getInstance() {
		synchronized (lock) {
			// Throws until init has been called.
			if(instance == null) throw new NullPointerException("instance is null");
			return instance;
		}
	}

	final Context context;
	final Handler mainHandler;
	final ExecutorService executor;
	final AtomicInteger requestCounter;
	private RequestManager(Context context) {
		this.context = AppContexts.getApplication(context);
		this.mainHandler = new Handler(context.getMainLooper());
		this.executor = Executors.newFixedThreadPool(5);
		this.requestCounter = new AtomicInteger();
		this.knownRequestClasses = new HashSet<>();
	}

	/**
	 * Handed to the executor as a Runnable rather than started as its own thread.
	 */
	final class RequestTask extends Thread {

		private Object data;
		private int requestId;
		private ApiRequest request;
		ApiResultCallback listener;
		RequestTask(ApiRequest request, ApiResultCallback listener, int requestId, Object data) {
			this.request = request;
			this.listener = listener;
			this.requestId = requestId;
			this.data = data;
		}

		@Override public final void run() {
			// execute the request
			ApiResult response = executeRequest(request);
			// inject the request id
			response.statusCode = requestId;
			// generate the pending result
			ApiResult result = response.setPending(data, false);
			// report back if a listener is attached
			if(listener != null) {
				// Posting to the main looper runs listeners on the UI thread. Without a listener,
				// the result is dropped after caching.
				mainHandler.post(new DeliveryTask(this, result));
			}
		}
	}

	/**
	 * The order is cache first, then connectivity, then network, then cache writes, so a device
	 * that is offline can still be served from a fresh row.
	 */
	private ApiResult executeRequest(ApiRequest request) {
		Request actualRequest = request.callback;
		// look up the cache unless the request flags skip it
		Object cachedData = null;
		ApiResult result;
		// The lookup runs when flags are null or enabled is false, so setCacheable(true) skips it.
		if(!(actualRequest.flags != null && actualRequest.flags.enabled)) {
			// normal cache
			int rowId = validateCache(request, false, false);
			// With attempts == 2 (setForceRefresh), a matching row is passed over and the request
			// goes on to the network.
			if(rowId != 0 && !(request.callback.flags != null && request.callback.flags.attempts == 2)) {
				result = new ApiResult();
				if(request.callback.flags != null && request.callback.flags.attempts == 2) {
					// ignore cache
				} else {
					cachedData = loadCachedResult(request, rowId);
				}
				result.cached = true;
				result.success = true;
				result.data = cachedData;
				return result;
			}
		}
		// perform request
		if(!ConnectionManager.getInstance(context).isConnected()) {
			result = new ApiResult();
			result.disconnected = true;
			return result;
		}
		// perform
		result = actualRequest.parseResponse();
		// successful and contains data
		if(!result.success || result.getData() == null) return result;
		// This lock is the same one validateCache takes; Java monitors are reentrant, so the
		// nested calls below do not block.
		synchronized (request.targetClass) {
			int rowIds[] = null;
			int dataRowIds[] = null;
			// save requested data objects to cache
			Request callback = request.callback;
			Class dataClass = request.metadata.resultClass;
			if(dataClass != null) {
				if(request.metadata.collection) {
					// A collection is inserted whole and yields one row id per element. A single
					// object yields a one-element array.
					dataRowIds = CacheManager.getInstance(context).getStore(dataClass).insertAll((List) result.getData());
				} else {
					int rowId = CacheManager.getInstance(context).getStore(dataClass).insert((Cacheable)result.getData());
					dataRowIds = new int[] {rowId};
				}
			}
			// save our call data to the cache
			if(callback instanceof Cacheable && validateCache(request, true, false) == 0) {
				int rowId = CacheManager.getInstance(context).getStore((Class) request.targetClass).insert((Cacheable)callback);
				// filter out duplicate data ids
				if (dataRowIds != null) {
					IdMerger merger = new IdMerger();
					// The merger collects the resource ids of the Table rows passed to it during
					// replacement; it stays null when nothing is replaced.
					CacheManager.getInstance(context).getStore(Table.class).setReplaceListener(merger).insert(new Table(request.targetClass, rowId, dataRowIds));
					rowIds = merger.combineIds;
					// Ids still used by the new data are removed, leaving ids that belonged only
					// to the replaced rows. Example: merged {3,4,7} and new {4,7} give dup 2 and
					// the result {3}.
					if(rowIds != null) {
						int dup = 0;
						boolean isDup[] = new boolean[rowIds.length];
						for(int i=0;i<rowIds.length;i++) {
							int id = rowIds[i];
							boolean contains = false;
							for(int dataRowId: dataRowIds) if(dataRowId == id) { contains = true; break; }
							if(contains) dup++;
							isDup[i] = contains;
						}
						int index = 0;
						int[] safeRowIds = new int[rowIds.length - dup];
						for(int i=0;i<isDup.length;i++) {
							if(isDup[i]) continue;
							safeRowIds[index++] = rowIds[i];
						}
						rowIds = safeRowIds;
					}
				}
				// evict now stale rows
				if(rowIds != null && rowIds.length != 0 && request.metadata.resultClass != null) {
					CacheManager.getInstance(context).getStore(request.metadata.resultClass).removeIndices(rowIds);
				}
			}
		}
		return result;
	}

	/**
	 * Validates the cache on a request
	 * @return the row id
	 */
	final int validateCache(ApiRequest request, boolean preRequest, boolean stale) {
		synchronized (request.targetClass) {
			Request actualRequest = request.callback;
			if(!(actualRequest instanceof Cacheable)) return 0;
			Class callClass = request.targetClass;
			Class dataClass = request.metadata.resultClass;
			if(dataClass != null) {
				// data cache is gone: drop the table rows and the callback cache
				File file = CacheManager.file(context, Metadata.getConfig(dataClass).location, dataClass, CacheManager.CacheDirectory.CACHE);
				if (!file.exists()) {
					// This filter only tells whether any Table row carries this class hash; the
					// item filter below does the removal.
					TableExistsFilter filter = new TableExistsFilter(Table.hashClass(request.targetClass));
					CacheManager.getInstance(context).getStore(Table.class).setIndexFilter(filter).removeLast();
					if (filter.found) {
						final long hash = Table.hashClass(request.targetClass);
						CacheManager.getInstance(context).getStore(Table.class).setItemFilter(new CacheableFilter() {
							@Override public boolean accept(Cacheable table) {
								return (((Table) table).classHash == hash) ? true : false;
							}
						}).removeUpTo(Integer.MAX_VALUE);
						// hard delete callback data
						CacheManager.file(context, Metadata.getConfig(callClass).location, callClass, CacheManager.CacheDirectory.CACHE).delete();
					}
				}
			}
			// maxAge is in milliseconds, because TimestampFilter subtracts it from
			// currentTimeMillis.
			long maxAge = request.metadata.maxAge;
			if(maxAge > 0) {
				TimestampFilter filter = new TimestampFilter(actualRequest, maxAge, (preRequest) ? true : false);
				CacheManager.getInstance(context).getStore((Class) request.targetClass).setIndexFilter(filter).removeLast();
				return (stale) ? filter.staleIndex : filter.freshIndex;
			} else return 0;
		}
	}

	/**
	 * Returns null without a result class. A collection passes takeByIndices whatever ids were
	 * found, possibly null; a single result takes the first id only when ids were found.
	 */
	final Object loadCachedResult(ApiRequest request, int rowId) {
		Object cached = null;
		if(request.metadata.resultClass != null) {
			TableIdFilter filter = new TableIdFilter(Table.hashClass(request.targetClass), rowId);
			CacheManager.getInstance(context).getStore(Table.class).setIndexFilter(filter).removeLast();
			int indices[] = filter.ids;
			if(request.metadata.collection) cached = CacheManager.getInstance(context).getStore(request.metadata.resultClass).takeByIndices(indices);
			else if(indices != null) cached = CacheManager.getInstance(context).getStore(request.metadata.resultClass).removeByIndex(indices[0]);
		}
		return cached;
	}

	private final Set<Class<? extends Request>> knownRequestClasses;
	final ApiRequest wrapRequest(final Request callback) {
		// This stamp is the time TimestampFilter later compares against maxAge.
		callback.timestamp = System.currentTimeMillis();
		Class cl = callback.getClass();
		Class targetClass;
		// The set records every request class seen, and targetClass is the instance held there,
		// which serves as the lock for that class's cache work.
		synchronized (knownRequestClasses) {
			if(knownRequestClasses.contains(cl)) {
				Class equivalent = cl;
				for(Class clazz: knownRequestClasses) if(cl.equals(clazz)) { equivalent = clazz; break; }
				targetClass = equivalent;
			} else {
				knownRequestClasses.add(cl);
				targetClass = cl;
			}
		}
		ApiRequest request = new ApiRequest(this, callback, targetClass);
		return request;
	}

	/**
	 * Executes a request on the current thread
	 */
	public final ApiResult enqueue(Request request) {
		// Runs on the calling thread and assigns no request id.
		ApiRequest apiRequest = wrapRequest(request);
		return executeRequest(apiRequest);
	}

	/**
	 * False when either argument is null; otherwise true only when the token's id equals the
	 * statusCode where RequestTask stored it.
	 */
	public static boolean matches(RequestToken token, ApiResult result) {
		return (token == null || result == null || token.requestId != result.statusCode) ? false : true;
	}
}
