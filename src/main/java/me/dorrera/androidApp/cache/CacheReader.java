/*
 * Reads a cache file entry by entry. open() wraps the file in a Kryo Input, decrypting through the
 * crypto with an Entity named after the type when the config asks for encryption. It then checks
 * the leading version against the configured one. A different version is kept only if the type is
 * an EntryReader that accepts it, and in that case entries are later decoded by the type's
 * readEntry. readNext() returns each index and object pair until end of file. A failed open, an
 * error or close() leaves input null, after which readNext() yields null.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import logging.Logger;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.Cacheable;

class CacheReader<T extends Cacheable<T>> {
  protected final Context context;
  
  protected final File file;
  protected final Class<T> type;
  protected final Crypto crypto;
  protected final CacheConfig metadata;
  
  /**
   * Stays 0 when the file version matches the config, and readNext() then uses plain Kryo
   * deserialization. It is set only for an older version accepted by an EntryReader.
   */
  protected int cacheVersion;
  
  protected Input input;
  protected Kryo kryo;
  
  CacheReader(Context context, File file, Class<T> type, Crypto crypto, CacheConfig metadata)
  {
    this.context = context;
    
    this.file = file;
    this.type = type;
    this.crypto = crypto;
    this.metadata = metadata;
    
    kryo = new Kryo();
    // Registering KryoSerializableSerializer makes readObject use the type's own KryoSerializable
    // read logic.
    kryo.register(type, new DefaultSerializers.KryoSerializableSerializer());
  }
  
  public boolean open()
  {
    if (!file.exists()) return false;

    boolean starting = false;
    try {
      if (metadata.encrypted)
      {
        FileInputStream fileStream = new FileInputStream(file);
        // If building the cipher stream throws, input is not yet assigned, so the raw file stream
        // is closed here before rethrowing to the handlers below.
        try {
          input = new Input(crypto.getCipherInputStream(
              fileStream, new Entity(type.getName())));
        } catch (Exception e) {
          try {
            fileStream.close();
          } catch (IOException ignored) {}
          throw e;
        }
      }
      else {
        input = new Input(new FileInputStream(file));
      }

      // The version is read as a variable-length int, so the writer must use the same encoding;
      // the entry indices are read later as fixed four-byte ints.
      int version = input.readInt(true);

      if (version == metadata.version) {
        starting = true;
      } else {
        boolean versionSpecific;
        if (EntryReader.class.isAssignableFrom(type)) {
          // An instance is created only to ask whether it can decode this older file version.
          EntryReader object = (EntryReader) kryo.newInstance(type);
          versionSpecific = object.accepts(version);
        } else {
          versionSpecific = false;
        }

        if (versionSpecific) {
          cacheVersion = version;
          starting = true;
        }
        else
        {
          // Closing sets input to null, so later readNext() calls return null instead of reading
          // entries of an unsupported version.
          close();
          Logger.w("version mismatch for %s: found %d expected %d", type.getSimpleName(), version, metadata.version);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      close();
      Logger.w("file not found for %s", type.getSimpleName());
    }
    catch (KryoException e) {
      close();
      Logger.e("illegal version found in %s", type.getSimpleName());
    }
    catch (IOException e) {
      close();
      Logger.e(e, "error opening encrypted stream for %s", type.getSimpleName());
    }
    catch (CryptoInitializationException e) {
      close();
      Logger.e(e, "error initializing encryption library");
    }
    catch (KeyChainException e) {
      close();
      Logger.e(e, "error opening keychain");
    }
    catch (IllegalStateException e) {
      close();
      Logger.e(e, "cipher illegal state detected");
    }
    return starting;
  }
  
  public IndexedItem<T> readNext()
  {
    IndexedItem<T> wrapper;
    try {
      // A null input covers a failed open, an earlier error, or a close; eof marks the normal end
      // of entries.
      if (input != null && !input.eof()) {
        // first number is the index
        final int index = input.readInt();

        // following objects are stored kryo objects
        final T instance;
        
        if (cacheVersion > 0) {
          instance = kryo.newInstance(type);
          EntryReader reader = (EntryReader) instance;
          reader.readEntry(kryo, input, cacheVersion);
        } else {
          instance = kryo.readObject(input, type);
        }
        wrapper = new IndexedItem<T>(index, instance);
      } else {
        wrapper = null;
      }
    } catch (Exception e) {
      wrapper = null;
      close();
      Logger.e(e, "error opening keychain");
    }
    return wrapper;
  }
  
  /**
   * Closing twice is harmless, because input is cleared after the first close.
   */
  public final void close() {
    if (input != null) {
      try {
        input.close();
      } catch (Exception ignored) {}
      input = null;
    }
  }
}
