/*
 * Writes a cache file as a varint version header followed by entries, each a fixed 4-byte index
 * and then the item serialized by Kryo. The output goes through a Conceal cipher stream when
 * options.encrypted is set. Calls go in order: open() first, which returns false on failure and
 * leaves output null, then writeEntry() for each item, then close(). Subclasses extend open() and
 * writeEntry() to add header fields or per-entry data. They rely on output being null whenever the
 * writer is not open.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.Logger;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.Cacheable;

/**
 * base writer, manages file access, versioning and encryption
 */
class CacheWriter<T extends Cacheable<T>>
{
	protected final Context context;
	protected final File file;
	protected final Class<T> type;
	protected final CacheConfig options;
	protected final Crypto crypto;
	
	protected Kryo kryo;
	protected Output output;
	
	CacheWriter(Context context, File file, Class<T> type, Crypto crypto, CacheConfig options)
	{
		this.context = context;
		this.file = file;
		this.type = type;
		this.crypto = crypto;
		this.options = options;
		
		kryo = new Kryo();
		// The item type is serialized by KryoSerializableSerializer, so each item writes its own
		// fields through its KryoSerializable write method.
		kryo.register(type, new DefaultSerializers.KryoSerializableSerializer());
	}
	
	public void writeEntry(IndexedItem<T> entry)
	{
		// Calling this before a successful open() throws, since only open() sets output.
		if (output == null) throw new IllegalStateException();
		if (entry == null) throw new NullPointerException();
		
		// The index is a plain 4-byte int, not a varint, and it comes before the value.
		output.writeInt(entry.index);
		kryo.writeObject(output, entry.value);
	}
	
	public boolean open()
	{
		// Stays false unless every step up to writing the version succeeds.
		boolean result = false;
		
		// version check
		
		if (options.version <= 0) throw new IllegalArgumentException("version must be > 0");
		
		// file access
		
		File folder = file.getParentFile();
		// mkdirs() returns false when the folder already exists, so only a missing directory is
		// logged; open() carries on regardless.
		if (!folder.mkdirs() && !folder.isDirectory()) Logger.e("error creating parent folder");
		
		// An existing read-only file is left untouched and open() returns false.
		if (file.exists() && !file.canWrite())
		{
			Logger.w("file %s is read-only", file.getName());
		}
		else
		{
			FileOutputStream fileStream = null;
			try
			{
				// create and open stream
				
				OutputStream stream;
				// FileOutputStream truncates an existing file, so the old contents are gone as
				// soon as this line runs, even if a later step fails.
				fileStream = new FileOutputStream(file);
				// The cipher entity is the item type's full class name, so the file only decrypts
				// under that same name.
				if (options.encrypted)
					stream = crypto.getCipherOutputStream(fileStream, new Entity(type.getName()));
				else
					stream = fileStream;
				
				// Output buffers the bytes, and they reach the file only when its buffer fills or
				// on close().
				output = new Output(stream);
				
				// write version for validation
				
				output.writeInt(options.version, true);
				
				// all ok?
				
				result = true;
			}
			catch (FileNotFoundException e)
			{
				output = null;
				Logger.w("file %s cannot be opened for writing", type.getSimpleName());
			}
			catch (KryoException e)
			{
				output = null;
				Logger.e("error writing version for %s", type.getSimpleName());
			}
			catch (IOException e)
			{
				output = null;
				Logger.e(e, "error opening encrypted stream for %s", type.getSimpleName());
			}
			catch (CryptoInitializationException e)
			{
				output = null;
				Logger.e(e, "error initializing encryption library");
			}
			catch (KeyChainException e)
			{
				// This failure closes any stream and deletes the file here, so no partial
				// file is left behind; the finally block does the same for the other failures.
				if (output != null) output.close();
				file.delete();
				output = null;
				
				Logger.e(e, "error opening keychain, file deleted");
			}
			finally
			{
				if (!result && fileStream != null)
				{
					try { fileStream.close(); } catch (IOException ignored) { }
					file.delete();
				}
			}
		}
		
		return result;
	}
	
	public void close()
	{
		// Clearing output after closing makes a second close() do nothing; closing the Output also
		// closes the cipher and file streams beneath it.
		if (output != null)
		{
			output.close();
			output = null;
		}
	}
}
