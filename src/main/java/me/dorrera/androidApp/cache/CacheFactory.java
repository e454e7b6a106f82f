/*
 * Builds the cache object for a cached type. Each requested class is recorded in a set shared by
 * all calls, under a lock on that set, and when an equal class is already recorded the stored
 * Class object is used in place of the argument. The cache kind is then chosen by assignability,
 * checked in order: Request subtypes get a TableCache, CacheableGeospatial subtypes a
 * GeospatialCache, and all others a plain ObjectCache. Each cache is built with the factory's
 * context and crypto.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.facebook.crypto.Crypto;

import java.util.HashSet;
import java.util.Set;

import me.dorrera.androidApp.api.Request;
import me.dorrera.processing.Cacheable;

/**
 * Creates the {@link ObjectCache} implementation fitting a cached type.
 */
final class CacheFactory {
  private Context context;
  private Crypto crypto;
  private final Set<Class<? extends Cacheable>> types;

  CacheFactory(Context context, Crypto crypto) {
    this.context = context;
    this.crypto = crypto;
    types = new HashSet<Class<? extends Cacheable>>();
  }
  
  final <T extends Cacheable<T>> ObjectCache<T> create(Class<T> type)
  {
    // reuse the already registered class instance equal to the requested type
    synchronized (types)
    {
      if (types.contains(type)) {
        for (Class<? extends Cacheable> local : types) {
          if (!type.equals(local)) continue;
          type = (Class<T>) local;
          break;
        }
      } else {
        types.add(type);
      }
    }

    ObjectCache<T> store;
    
    // Request is tested first, so a type that is both a Request and a CacheableGeospatial gets a
    // TableCache.
    if (Request.class.isAssignableFrom(type)) {
      store = new TableCache<T>(context, type, crypto);
    }
    else if (CacheableGeospatial.class.isAssignableFrom(type)) {
      store = new GeospatialCache<T>(context, type, crypto);
    }
    else {
      store = new ObjectCache<T>(context, type, crypto);
    }
    return store;
  }
}
