package me.dorrera.androidApp.cache;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger;
import me.dorrera.androidApp.cache.CacheManager.CacheDirectory;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;

/**
 * The GeospatialCache stores {@link CacheableGeospatial} entries along with a spatial index
 * that allows querying the entries within given bounds.
 */
public final class GeospatialCache<T extends Cacheable<T>> extends ObjectCache<T> {
  /**
   * Parsed indexes are shared by all instances in the process, keyed by index file path, and are
   * also handed to GeoIndexWriter. delete drops the entry.
   */
  protected static final Map<String, Geoindex> indexes = Collections.synchronizedMap(new HashMap<String, Geoindex>());

  private File indexFile;
  
  GeospatialCache(Context context, Class<T> type, Crypto crypto) {
    super(context, type, crypto);
    indexFile = CacheManager.file(context, metadata.location, type, CacheDirectory.INDEX);
  }

  /**
   * Queries the cached values within the given bounds via the spatial index. If no index is
   * available, the complete cache is iterated and all values in bounds are collected.
   *
   * @param bounds The bounds to search
   * @return The cached values that are in bounds
   * @see me.dorrera.androidApp.cache.GeospatialCache#setIndexFilter(IndexedFilter)
   */
  public final List<T> queryBounds(Geobounds bounds) {
    synchronized (type)
    {
      final List<T> results = new ArrayList<T>();
      Input input;
      
      // An index is parsed once per path. After a read exception nothing is stored, so the next
      // query tries again.
      if (indexFile.exists()) {
        if (!indexes.containsKey(indexFile.getPath()))
        {
          input = null;

          // reads and parse index file if missing
          try {
            input = new Input(new FileInputStream(indexFile));
            // An encrypted cache's index is written through crypto, as its entries are.
            if (metadata.encrypted)
              input.setInputStream(crypto.getCipherInputStream(input.getInputStream(), new Entity(type.getName())));
            Kryo context = new Kryo();
            // If the file holds a null object, null is stored, and later queries fall back to the
            // full scan without rereading.
            indexes.put(indexFile.getPath(), context.readObjectOrNull(input, Geoindex.class));
          } catch (FileNotFoundException e) {
            Logger.w(e, "index of %s not found", type.getSimpleName());
          } catch (Exception e) {
            Logger.w("error reading index for %s", type.getSimpleName());
          } finally {
            if (input != null) input.close();
          }
        }
      }

      // read index or drop out below if no index could be read for this cache
      List<Geocursor> cursors = null;

      final String indexPath = indexFile.getPath();
      final Geoindex index = indexes.get(indexPath);

      if (index != null) {
        cursors = new ArrayList<Geocursor>();
        index.collectIntersecting(bounds, cursors);
      }

      if (cursors == null) {
        final IndexedFilter<T> previousFilter = indexFilter;
        // Without an index, the wrapper collects every in-bounds value while reading. It returns
        // false for those values unless the previously set filter accepts them, so removeLast
        // walks the whole file.
        setIndexFilter(new IndexedFilter<T>() {
          final IndexedFilter<T> filter = indexFilter;

          @Override
          public boolean accept(int index, T value) {
            final boolean rejected;
            // Every cached value must implement CacheableGeospatial, or this cast throws
            // ClassCastException.
            final boolean match = bounds.containsPoint(((CacheableGeospatial) value).getGeolocation());
            if (match) {
              results.add(value);
              // Once the earlier filter accepts an in-bounds value, that value is already
              // collected and reading stops.
              rejected = filter != null && filter.accept(index, value);
            } else {
              rejected = false;
            }
            return rejected;
          }
        }).removeLast();
        indexFilter = previousFilter;
      }
      else {
        openReader(cacheFile);
        if (reader != null)
        {
          // The cursors are visited in sorted order, and the first null read ends the whole query.
          Collections.sort(cursors);
          for (Geocursor cursor : cursors) {
            ((SkippingReader<T>) reader).skipTo(cursor.timestamp);
            IndexedItem<T> source = readNext();
            if (source != null) {
              results.add(source.value);
            } else {
              break;
            }
          }
        }
        commit();
      }
      return results;
    }
  }

  /**
   * Sets the directory and base name of the cache files including the index file.
   *
   * @param categories The directory holding the files
   * @param filename   The basename of the files
   * @see ObjectCache#setDirectory(File, String)
   */
  @Override
  public final ObjectCache setDirectory(File categories, String filename) {
    // This delegates, so the index file follows the same directory and basename as the cache
    // files.
    return setIndexDirectory(categories, filename);
  }

  /**
   * Sets the location and name of the cache files including the index file.
   *
   * @param key The supported path type for the device
   * @param fileName The filename (without extension)
   */
  @Override
  public final ObjectCache setFile(CacheLocation key, String fileName) {
    super.setFile(key, fileName);
    indexFile = CacheManager.fileFor(context, key, fileName, CacheDirectory.INDEX);
    return this;
  }

  /**
   * @see me.dorrera.androidApp.cache.ObjectCache#openReader(File)
   */
  @Override
  protected final void openReader(File file) {
    if (reader != null) return;
    reader = new SkippingReader<T>(context, file, type, crypto, metadata);
    
    if (!reader.open()) {
      reader = null;
    }
  }

  /**
   * Sets the directory and base name of the cache files including the spatial index file.
   *
   * @param categories The directory holding the files
   * @param name       The filename (without extension) @see {@link me.dorrera.androidApp.cache.CacheManager.CacheDirectory}
   * @return The configured cache for further configuration and use
   * @see ObjectCache#setDirectory(File, String)
   */
  public final GeospatialCache<T> setIndexDirectory(File categories, String name) {
    super.setDirectory(categories, name);
    indexFile = new File(categories, String.format(Locale.US, "%s.%s", name, CacheDirectory.INDEX.path));
    return this;
  }

  /**
   * @param file The temporary output file
   * @see me.dorrera.androidApp.cache.ObjectCache#openWriter(File)
   */
  @Override
  protected final void openWriter(File file) {
    if (writer != null) return;
    pendingCount = 0;
    pending = new ArrayList<IndexedItem<T>>();

    // The writer receives the index file and the shared index map.
    writer = new GeoIndexWriter<T>(context, file, type, crypto, metadata, indexFile, indexes);
    if (!writer.open()) {
      writer = null;
    }
  }
  
  /**
   * Deletes this cache file and also the index file
   */
  @Override
  public final boolean delete()
  {
    // The shared index entry is removed even when no cache file existed, and the return value
    // reports only the cache file.
    final boolean deleted = super.delete();
    
    final File idx = indexFile;
    indexes.remove(idx.getPath());
    // delete also returns false for a missing index file, so a cache without an index logs this
    // error.
    if (!idx.delete()) {
      Logger.e("%s: error removing index file", type.getSimpleName());
    }
    
    return deleted;
  }
}
