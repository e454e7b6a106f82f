/*
 * Builds one process-wide entry point to an encrypted object store and maps cache locations to
 * files on disk. The first getInstance call creates the instance under a lock, wiring a Crypto
 * (keys from SharedPrefsKeyProvider) into a CacheFactory. getStore and getGeospatialStore then
 * hand out typed caches from that factory. The static fileFor helper does not need the instance:
 * it joins a base name with a CacheDirectory suffix under the directory chosen by CacheLocation,
 * and drops back to the app cache dir when that directory is null.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.facebook.crypto.Crypto;

import java.io.File;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.util.ConcealLibraryLoader;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.AppContexts;

/**
 * Lazily created singleton; the Context passed to later getInstance calls is ignored once the
 * instance exists.
 */
public final class CacheManager {
    private static CacheManager instance;
    private static final Object LOCK = new Object();

    private Context appContext;

    private CacheFactory store;

    // region private constructor

    private CacheManager(Context context) {
        appContext = AppContexts.getApplication(context);

        // init crypto lib
        SharedPrefsKeyProvider prefsKeyProvider = new SharedPrefsKeyProvider(context);
        Crypto crypto = new Crypto(prefsKeyProvider, new ConcealLibraryLoader());
        // init object store
        store = new CacheFactory(appContext, crypto);
    }

    // endregion private constructor

    // region static API

    public static File file(Context context, CacheLocation location, Class<?> type, CacheDirectory directory) {
        // The hash of the class name becomes the base name, so "TEMP" yields "<hash>.temp"; two
        // class names with the same hash map to the same file.
        return fileFor(context, location, String.valueOf(type.getName().hashCode()), directory);
    }

    public static File fileFor(Context context, CacheLocation location, String filename, CacheDirectory directory) {
        // The loop runs at most twice: once with the requested location, and once more with CACHE
        // if that directory was null; the CACHE pass always returns.
        while (true) {
            String cacheFilename = String.format(Locale.US, "%s.%s", filename, directory.path);

            File parentDir;
            switch (location) {
                case DATA:
                    parentDir = context.getFilesDir();
                    break;
                case KEEP:
                // KEEP and EXTERNAL share the external cache dir, which Android returns as null
                // when shared storage is unavailable.
                case EXTERNAL:
                    parentDir = context.getExternalCacheDir();
                    break;
                case CACHE:
                default:
                    parentDir = context.getCacheDir();
                    break;
            }

            // Only a null parent outside CACHE triggers the retry; under CACHE the File is built
            // even from a null parent.
            if (parentDir == null && location != CacheLocation.CACHE) {
                Logger.e("maybe location %s for %s unavailable. trying with CACHE dir.", location, filename);
                location = CacheLocation.CACHE;
            }
            else {
                return new File(parentDir, cacheFilename);
            }
        }
    }

    // endregion static API

    public static CacheManager getInstance(Context context) {
        return getOrCreateInstance(context);
    }

    /**
     * Only the null check and the creation are synchronized, so two threads racing on first use
     * still get the same instance.
     */
    private static CacheManager getOrCreateInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CacheManager(context);
            }
        }
        return instance;
    }

    public final <T extends Cacheable<T>> ObjectCache<T> getStore(Class<T> type) {
        return store.create(type);
    }

    public final <T extends CacheableGeospatial<T>> GeospatialCache<T> getGeospatialStore(Class<T> type) {
        // The cast is unchecked and relies on CacheFactory.create returning a GeospatialCache for
        // types that implement CacheableGeospatial.
        return (GeospatialCache<T>)getStore(type);
    }

    /**
     * Each constant's path is appended after a dot to the cache file name by fileFor.
     */
    public enum CacheDirectory {
        CACHE("cache"),
        TEMP("temp"),
        INDEX("index");

        String path;

        CacheDirectory(String path) {
            this.path = path;
        }
    }
}
