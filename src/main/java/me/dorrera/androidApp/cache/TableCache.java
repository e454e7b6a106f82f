package me.dorrera.androidApp.cache;

import android.content.Context;

import com.facebook.crypto.Crypto;

import java.io.File;
import java.util.ArrayList;

import me.dorrera.androidApp.data.Table;
import me.dorrera.processing.ApiMetadata;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.processing.meta.Metadata;

/**
 * A cache using version-aware readers and writers, configured from the API metadata
 * of the cached type.
 *
 * @param <T> The cached type
 */
public final class TableCache<T extends Cacheable<T>> extends ObjectCache<T>
{
  protected long tableHash;
  protected boolean sorted;
  
  protected int version;
  protected CacheLocation keySpec;
  protected boolean encrypted;

  /**
   * The base metadata comes from type itself, while the version, location and encryption fields
   * below come from the type referenced by the API metadata.
   */
  TableCache(Context context, Class<T> type, Crypto crypto)
  {
    super(context, type, crypto);
    
    // the cache settings are taken from the type referenced by the API metadata
    ApiMetadata info = Metadata.compare((Class) type);
    CacheConfig ref = Metadata.getConfig(info.resultClass);

    // This is 0 when the API metadata references no type.
    tableHash = info.resultClass != null ? info.resultClass.getName().hashCode() : 0;
    sorted = info.collection;

    version = ref.version;
    keySpec = ref.location;
    encrypted = ref.encrypted;
  }

  @Override
  protected final void openReader(File file) {
    if (reader != null) return;
    reader = new VersionedReader<T>(context, file, type, crypto, metadata, tableHash, sorted, version, keySpec, encrypted);
    
    // drop the table records of this type if the cache can't be opened
    if (!reader.open()) {
      reader = null;
      
      // removeUpTo(Integer.MAX_VALUE) drops every table record whose class hash matches this type.
      final long filterHash = Table.hashClass(type);
      CacheManager.getInstance(context)
          .getStore(Table.class)
          .setItemFilter(object -> filterHash == ((Table) object).classHash)
          .removeUpTo(Integer.MAX_VALUE);
    }
  }

  @Override
  protected final void openWriter(File file) {
    if (writer != null) return;
    pendingCount = 0;
    // No initial capacity is given, but addPending still flushes at 25 entries.
    pending = new ArrayList<IndexedItem<T>>();

    writer = new VersionedWriter<T>(context, file, type, crypto, metadata, tableHash, sorted, version, keySpec, encrypted);
    if (!writer.open()) {
      writer = null;
    }
  }
}
