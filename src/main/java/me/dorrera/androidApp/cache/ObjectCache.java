package me.dorrera.androidApp.cache;

import android.content.Context;

import com.facebook.crypto.Crypto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.cache.CacheManager.CacheDirectory;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.processing.meta.Metadata;

/**
 * The basic implementation of a simple object store, supporting opaque binary serialization
 * of entries.
 *
 * @param <T> The cached type
 */
public class ObjectCache<T extends Cacheable<T>> {
  /**
   * Every cache of one type shares this Class object, and all public operations lock on it.
   */
  protected final Context context;
  protected final Class<T> type;
  protected final Crypto crypto;
  protected final CacheConfig metadata;
  
  protected IndexedFilter<T> indexFilter;
  protected CacheableFilter<T> itemFilter;
  protected PairMerger<T> replaceListener;
  
  protected CacheReader<T> reader;
  protected CacheWriter<T> writer;
  
  /**
   * This queue is recreated by openWriter, so addPending and flushPending must only run after
   * openWriter was called.
   */
  protected List<IndexedItem<T>> pending;
  /**
   * This counts every entry queued since openWriter, including entries already flushed. commit
   * compares it with the configured limit.
   */
  protected int pendingCount;
  
  protected File cacheFile;
  protected File tempFile;
  
  /**
   * The default paths come from the type's cache configuration. setDirectory or setFile can
   * replace both paths later.
   */
  ObjectCache(Context context, Class<T> type, Crypto crypto) {
    this.context = context;
    this.type = type;
    this.crypto = crypto;
    this.metadata = Metadata.getConfig(type);
    
    cacheFile = CacheManager.file(context, metadata.location, type, CacheDirectory.CACHE);
    tempFile = CacheManager.file(context, metadata.location, type, CacheDirectory.TEMP);
  }
  
  /**
   * Sets an explicit directory and base name for the cache file and its temporary file.
   * 
   * @param directory The directory holding the files
   * @param filename The basename of the files
   * 
   * @return The configured cache for further configuration and use
   */
  public ObjectCache<T> setDirectory(File directory, String filename) {
    // Both files share the basename and differ only by the directory suffix. For example, "places"
    // gives "places." plus CACHE.path and "places." plus TEMP.path.
    cacheFile = new File(directory, String.format(Locale.US, "%s.%s", filename, CacheDirectory.CACHE.path));
    tempFile = new File(directory, String.format(Locale.US, "%s.%s", filename, CacheDirectory.TEMP.path));
    return this;
  }
  
  /**
   * Sets a filter that is called for every entry read. When it returns <code>true</code> reading
   * stops as if the end of the cache was reached.
   * <br>
   * The filter can also be specified as {@code null} or simply never set to disable filtering.
   * 
   * @param filter The index filter
   * @return The configured cache for further configuration and use
   */
  public final ObjectCache<T> setIndexFilter(IndexedFilter<T> filter) {
    this.indexFilter = filter;
    return this;
  }
  
  /**
   * Sets a filter deciding whether an entry selected for removal may actually be removed.
   * When specified as {@code null} all selected entries are removed.
   * 
   * @param pair The item filter, or {@code null}
   * 
   * @return The configured cache for further configuration and use
   */
  public final ObjectCache<T> setItemFilter(CacheableFilter<T> pair) {
    this.itemFilter = pair;
    return this;
  }
  
  /**
   * Sets a {@link me.dorrera.androidApp.cache.PairMerger} that is notified when a stored entry is
   * replaced by an equal or bigger new entry.
   * 
   * @param listener New listener, or {@code null} to disable notifications
   * @return The configured cache for further configuration and use
   */
  public final ObjectCache<T> setReplaceListener(PairMerger<T> listener) {
    this.replaceListener = listener;
    return this;
  }
  
  /**
   * Notifies the replace listener, if one is set.
   * 
   * @param original The stored entry
   * @param updated The entry replacing it
   */
  private void notifyReplaced(T original, T updated) {
    // This runs before the new entry is queued, so the writer later receives the same object the
    // listener was given.
    if (replaceListener != null) replaceListener.combine(original, updated);
  }
  
  /**
   * A simple lookup helper function for list members in array form.
   * 
   * @param indices The indices to match
   * @param next The next index to check
   * @return {@code true} if next is found in indices
   */
  private static boolean containsIndex(int[] indices, int next) {
    // This is a linear scan, called once per stored entry, so the cost is stored entries times
    // indices.length. An empty array never matches.
    boolean match = false;
    for (final int index : indices) {
      if (next == index) {
        match = true;
        break;
      }
    }
    return match;
  }
  
  /**
   * Result of matching a stored entry against the entries of a batch.
   */
  protected final class Match
  {
    /**
     * This is the position in the batch of the first matching entry, or -1 when none matched.
     */
    int index;
    /**
     * This is true when the stored entry compared as smaller than that batch entry.
     */
    boolean smaller;
  }
  
  /**
   * Queues a single entry for the writer and keeps track of the total item counter.
   * 
   * @param entry The pending entry with indexing information
   */
  private void addPending(IndexedItem<T> entry) {
    assert (pending != null);
    
    // Null values are neither written nor counted, so pendingCount covers only entries that reach
    // the writer.
    if (entry.value == null) {
      Logger.w("null item passed and not added");
      return;
    }
    
    pending.add(entry);
    ++pendingCount;
    
    // flush output if queue is full
    if (pending.size() >= 25) {
      flushPending();
    }
  }
  
  /**
   * Writes all pending entries to the cache writer.
   */
  private void flushPending() {
    assert (pending != null);
    
    // Without an open writer the queued entries stay in the list until the next openWriter
    // replaces it.
    if (writer == null || pending.isEmpty()) return;
    
    for (IndexedItem<T> entry : pending) {
      writer.writeEntry(entry);
    }
    pending.clear();
  }

  /**
   * Inserts an entry. Stored entries comparing as different are kept, equal or bigger ones are
   * replaced and pass their index on to the new entry. If a stored entry compares as smaller,
   * the new entry is not inserted.
   *
   * @param entry The entry to insert
   * @return The index assigned to the inserted entry, or the index of the smaller stored entry
   */
  public final int insert(T entry)
  {
    synchronized (type)
    {
      int index = 0;

      // The complete new content is written to tempFile while the old file is read, and commit
      // then puts tempFile in place of cacheFile.
      openReader(cacheFile);
      openWriter(tempFile);
      
      // If the temporary file cannot be opened, nothing is read and 0 is returned. commit still
      // closes the reader.
      if (writer != null)
      {
        boolean insert = true;
        int maxId = 0;
        int replacedIndex = 0;

        // A missing or unreadable cache acts as empty, so the entry gets index 1 and the cache
        // file is replaced by a file holding just this entry.
        if (reader != null)
        {
          for (IndexedItem<T> source = readNext(); source != null; source = readNext()) {
            final T current = source.value;

            // keep max index if unset
            final int localIndex = source.index;
            // For example, stored indices 1 and 3 give maxId 3, so a new entry without a replaced
            // index gets 4.
            if (localIndex > maxId) maxId = localIndex;

            final Cacheable.ComparisonResult result = current.compare(entry);
            switch (result) {
              case EQUAL:
              case BIGGER:
                // Replaced entries are never queued, so they disappear from the rewritten file.
                notifyReplaced(current, entry);
                // If several stored entries are replaced, the index of the last one read is
                // reused.
                replacedIndex = localIndex;
                break;

              case DIFFERENT:
                addPending(source);
                break;

              default:
                // a smaller stored entry is kept and prevents the insert
                addPending(source);
                insert = false;
                index = localIndex;
                break;
            }
          }
        }

        if (insert) {
          // reuse the index of a replaced entry, else append after the last index
          index = (replacedIndex > 0) ? replacedIndex : maxId + 1;
          addPending(new IndexedItem<T>(index, entry));
        }
      }
      // commit runs even when the writer failed, so that an open reader is always closed.
      commit();
      return index;
    }
  }

  /**
   * Inserts a batch of entries as a single transaction. Stored entries matching a batch entry as
   * equal or bigger are replaced, while a smaller stored entry takes the place of the batch entry
   * it matched. Stored entries matching nothing are kept.
   *
   * @param batch The batch of entries to insert
   * @return An array with the index assigned to each entry in {@code batch}
   */
  public final int[] insertAll(List<T> batch)
  {
    synchronized (type)
    {
      final int[] result;
      
      // An empty batch returns at once, without opening or rewriting any file.
      if (batch.isEmpty())
        result = new int[0];
      else
      {
        result = new int[batch.size()];
        // placed[i] is the index taken over from a replaced stored entry, and 0 means a fresh
        // index is drawn below.
        int[] placed = new int[batch.size()];

        openReader(cacheFile);
        openWriter(tempFile);
        
        if (writer != null)
        {
          Match match = null;
          int maxId = 0;

          if (reader != null)
          {
            // A smaller stored entry is written into the caller's batch with set, so the list
            // passed in must support List.set.
            for (IndexedItem<T> source = readNext(); source != null; source = readNext()) {
              final T value = source.value;
              
              // keep max index if unset
              int localIndex = source.index;
              if (localIndex > maxId) maxId = localIndex;

              if (match == null) match = new Match();

              int index = 0;
              // Only the first batch entry comparing other than DIFFERENT is matched, and later
              // batch entries are not compared.
              for ( ; index < batch.size(); ++index) {
                switch (value.compare(batch.get(index))) {
                  case EQUAL:
                  case BIGGER:
                    match.index = index;
                    match.smaller = false;
                    break;

                  case SMALLER:
                    match.index = index;
                    match.smaller = true;
                    break;

                  default:
                    match.index = -1;
                    match.smaller = false;
                    break;
                }

                if (match.index >= 0) break;
              }
              
              final int matchIndex = match.index;
              final boolean onlySmaller = match.smaller;
              
              if (matchIndex >= 0 && !onlySmaller) {
                notifyReplaced(value, batch.get(matchIndex));
                
                // the batch entry takes over the index of the replaced entry
                placed[matchIndex] = localIndex;
                continue;
              }

              // stored entries matching nothing are kept
              if (!onlySmaller)
              {
                addPending(source);
                continue;
              }

              // a smaller stored entry replaces the batch entry it matched
              batch.set(matchIndex, value);
            }
          }

          // add any missing queued entries
          for (int index = 0; index < batch.size(); ++index) {
            // if the entry was not inserted as a result then get the next free number
            final int placedIndex = placed[index];
            // For example, maxId 5 and placed {0, 3, 0} give the result {6, 3, 7}.
            final int indexNum = (placedIndex > 0) ? placedIndex : ++maxId;
            
            result[index] = indexNum;
            addPending(new IndexedItem<T>(indexNum, batch.get(index)));
          }
        }
        commit();
      }
      return result;
    }
  }

  /**
   * Removes a list of entries from the cache
   *
   * @param indices The list of object indices to remove
   *
   * @return The number of objects removed. Objects rejected by the item filter
   * are kept and not counted. Items specified in {@code indices} that
   * are not found in the cache are ignored.
   */
  public final int removeIndices(int[] indices)
  {
    synchronized (type)
    {
      int removed = 0;

      openReader(cacheFile);
      openWriter(tempFile);
      
      // If the writer opened but the reader did not, commit still replaces the cache file with the
      // empty temporary file.
      if (reader != null && writer != null)
      {
        for (IndexedItem<T> source = readNext(); source != null; source = readNext()) {
          final T value = source.value;
          // An entry is removed only when its index is listed and the item filter, if set, accepts
          // it.
          if (!containsIndex(indices, source.index) || (itemFilter != null && !itemFilter.accept(value))) {
            addPending(source);
            continue;
          }
          
          ++removed;
        }
      }
      commit();
      return removed;
    }
  }

  /**
   * Looks up an entry by index. The cache file is not modified.
   * 
   * @param index The index of the object to look up
   *
   * @return The matching object or {@code null}
   */
  public final T removeByIndex(int index)
  {
    T match = null;

    synchronized (type)
    {
      // insert assigns indices of at least 1, so an index of 0 or less returns null without
      // opening the file.
      if (index > 0) {
        openReader(cacheFile);

        if (reader != null)
        {
          IndexedItem<T> source;
          while ((source = readNext()) != null) {
            if (index != source.index) continue;

            match = source.value;
            break;
          }
        }
        // No writer is open here, so commit only closes the reader and leaves the file untouched.
        commit();
      }
    }
    return match;
  }

  /**
   * Reads the first object of the cache. The cache file is not modified.
   *
   * @return The first object, or {@code null}
   *
   * @see me.dorrera.androidApp.cache.ObjectCache#setIndexFilter(IndexedFilter)
   */
  public final T removeFirst()
  {
    synchronized (type)
    {
      IndexedItem<T> entry = null;

      openReader(cacheFile);
      if (reader != null) {
        // The index filter applies, so if it accepts the first entry, null is returned.
        entry = readNext();
      }
      commit();
      return (entry != null) ? entry.value : null;
    }
  }

  /**
   * Reads up to the last object of the cache, stopping early when the index filter matches.
   * The cache file is not modified.
   *
   * @return The last object read, or {@code null}
   * @see ObjectCache#setIndexFilter(IndexedFilter)
   */
  public final T removeLast()
  {
    synchronized (type)
    {
      T entry = null;

      openReader(cacheFile);
      if (reader != null)
      {
        IndexedItem<T> source;
        // This reads the whole file unless the index filter ends the read earlier.
        while ((source = readNext()) != null) {
          entry = source.value;
        }
      }
      commit();
      return entry;
    }
  }

  /**
   * Removes entries accepted by the item filter from the start of the cache file.
   *
   * @param lastIndex The maximum number of entries to remove
   *
   * @return The number of items removed from the cache file
   */
  public final int removeUpTo(int lastIndex)
  {
    synchronized (type)
    {
      int removed = 0;

      openReader(cacheFile);
      openWriter(tempFile);
      
      if (reader != null && writer != null)
      {
        for (IndexedItem<T> source = readNext(); source != null; source = readNext()) {
          final T entry = source.value;

          // With no item filter, the first lastIndex entries are removed. With a filter, the first
          // lastIndex accepted entries are removed. For example, lastIndex 2 with entries 2, 4 and
          // 5 accepted removes 2 and 4 and keeps 5. A lastIndex of 0 or less removes nothing but
          // still rewrites the file.
          if (removed < lastIndex &&
              (itemFilter == null ||
                  (itemFilter != null && itemFilter.accept(entry))))
          {
            ++removed;
            continue;
          }
          addPending(source);
        }
      }
      commit();
      return removed;
    }
  }

  /**
   * Takes a specific number of objects from the cache in stored order.
   * The cache file will not be modified.
   *
   * @param amount The number of objects to take
   * @return List of objects in stored order, or an empty list.
   */
  public final List<T> takeFirst(int amount)
  {
    synchronized (type)
    {
      final List<T> items = new ArrayList<T>();

      openReader(cacheFile);
      if (reader != null)
      {
        // An amount of 0 or less gives an empty list, and the index filter may end the read early.
        for (int i = 0; i < amount; i++ ) {
          IndexedItem<T> source = readNext();
          if (source == null) break;
          items.add(source.value);
        }
      }
      commit();
      return items;
    }
  }

  /**
   * Takes the objects with the given indices from the cache. The cache file will not be modified.
   *
   * @param indices The indices of the objects to take
   * @return The matching objects in stored order, or an empty list
   */
  public final List<T> takeByIndices(int[] indices)
  {
    synchronized (type)
    {
      final List<T> batch = new ArrayList<T>();
      // A null or empty array returns before the cache file is opened.
      if (indices == null || indices.length == 0) return batch;
      
      openReader(cacheFile);

      if (reader != null)
      {
        int taken = 0;
        final int max = indices.length;
        for (IndexedItem<T> source = readNext(); source != null; source = readNext()) {
          if (!containsIndex(indices, source.index)) {
            continue;
          }
          batch.add(source.value);
          ++taken;
          
          // Duplicates in indices raise max without adding matches, so the loop then reads to the
          // end of the file.
          if (taken >= max) {
            break;
          }
        }
      }
      commit();
      
      return batch;
    }
  }

  /**
   * Sets the filename of the destination of the object cache. In most cases, the default of the
   * simple type name should be used.
   *
   * @param name The filename (without extension) @see {@link me.dorrera.androidApp.cache.CacheManager.CacheDirectory}
   * @param location The supported path type for the device
   * @return The configured cache
   */
  public ObjectCache<T> setFile(CacheLocation location, String name) {
    cacheFile = CacheManager.fileFor(context, location, name, CacheDirectory.CACHE);
    tempFile = CacheManager.fileFor(context, location, name, CacheDirectory.TEMP);
    
    return this;
  }
  
  /**
   * Opens an existing cache for reading - but can be overridden to provide a specific implementation
   * that supports indexed or stored versions
   * 
   * @param file The input file
   */
  protected void openReader(File file) {
    // An already open reader is reused. open returns false for a missing file or an unaccepted
    // version, and a null reader then means "no cache" to callers.
    if (reader != null) return;
    reader = new CacheReader<T>(context, file, type, crypto, metadata);

    if (!reader.open()) {
      reader = null;
    }
    
  }

  /**
   * Checks if the current cache file exists and is read- and writable
   * 
   * @return {@code true} if cache can be used
   */
  public final boolean isUsable() {
    synchronized (type) {
      return cacheFile.exists() && cacheFile.canRead() && cacheFile.canWrite();
    }
  }

  /**
   * Opens an existing cache for modification - but can be overridden to provide a specific implementation
   * that supports indexed or stored versions
   * 
   * @param file The temporary output file used to write a committed collection
   */
  protected void openWriter(File file) {
    if (writer != null) return;
    // The queue and counter start fresh with each writer, so the limit check in commit counts only
    // this session's entries.
    pendingCount = 0;
    pending = new ArrayList<IndexedItem<T>>(25);

    writer = new CacheWriter<T>(context, file, type, crypto, metadata);
    if (!writer.open()) {
      writer = null;
    }
  }

  /**
   * Reads the next entry from the open reader.
   *
   * @return The next entry, or {@code null} at the end of the cache or when the index filter matches
   */
  protected final IndexedItem<T> readNext() {
    assert (reader != null);
    
    IndexedItem<T> wrapper;

    // process cached entries
    wrapper = reader.readNext();

    // an accepting index filter ends the read
    if (indexFilter != null && wrapper != null && indexFilter.accept(wrapper.index, wrapper.value))
      return null;
    // In modifying operations, the filtered entry and all entries after it are never queued, so
    // they are dropped from the rewritten file.
    return wrapper;
  }

  /**
   * Closes the reading and writing streams for this ObjectCache object. When entries were written,
   * the temporary file replaces the cache file; if the entry limit is exceeded, the oldest tenth
   * of the entries is dropped while copying back.
   */
  protected final void commit() {
    if (reader != null) {
      reader.close();
      reader = null;
    }

    if (writer != null) {
      // This flushes first, so the last queued entries (fewer than 25) reach the file before it is
      // closed.
      flushPending();

      writer.close();
      writer = null;

      // delete the original cache file if possible, this will always be entirely overwritten
      if (cacheFile.exists() && !cacheFile.delete()) {
        Logger.e("%s: error removing original file", type.getSimpleName());
      }
      
      // For example, with limit 200 and 230 entries written, the first 20 entries are skipped and
      // 210 remain. A limit below 10 still skips one entry.
      if (metadata.limit > 0 && pendingCount > metadata.limit)
      {
        int skipping = metadata.limit / 10;
        if (skipping <= 0) skipping = 1;

        // Both fields are null at this point, so the overridable open methods create fresh
        // streams, and subclasses copy their own format back.
        openReader(tempFile);
        openWriter(cacheFile);
        if (reader != null && writer != null)
        {
          int skipped = 0;
          // reader.readNext bypasses the index filter, so every entry except the skipped ones is
          // copied back.
          for (IndexedItem<T> source = reader.readNext(); source != null; source = reader.readNext()) {
            if (skipped < skipping) {
              ++skipped;
              continue;
            }
            addPending(source);
          }
        }
        if (reader != null) {
          reader.close();
          reader = null;
        }
        if (writer != null) {
          flushPending();
          writer.close();
          writer = null;

          // the temporary file has been copied back and is no longer needed
          if (tempFile.exists() && !tempFile.delete()) {
            Logger.e("%s: error removing modified file", type.getSimpleName());
          }
        }
      }
      else if (!tempFile.renameTo(cacheFile)) {
        Logger.e("%s: error renaming modified file", type.getSimpleName());
      }
    }
  }
  
  /**
   * Removes the file represented by this object cache object
   * 
   * @return {@code true} if the file existed and was deleted
   */
  public boolean delete() {
    synchronized (type) {
      return cacheFile.exists() &&
          cacheFile.delete();
    }
  }
}
