/*
 * Reads a cache written by VersionedWriter. After the base open, it reads five header fields and
 * accepts the file only when every field equals the value given to the constructor, closing it
 * otherwise. Each entry is followed by a long timestamp, which is copied onto the item, so items
 * must be Request instances.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.facebook.crypto.Crypto;

import java.io.File;

import logging.Logger;
import me.dorrera.androidApp.api.Request;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.CacheLocation;
import me.dorrera.processing.Cacheable;

/**
 * extra versioning functionality for child classes
 */
final class VersionedReader<T extends Cacheable<T>> extends CacheReader<T>
{
	protected long version;
	
	protected boolean enabled;
	protected int revision;
	protected CacheLocation format;
	protected boolean checksummed;
	
	VersionedReader(Context context, File file, Class<T> type, Crypto crypto, CacheConfig metadata,
	                long version, boolean enabled, int revision, CacheLocation format, boolean checksummed)
	{
		super(context, file, type, crypto, metadata);
		
		this.version = version;
		
		this.enabled = enabled;
		this.revision = revision;
		this.format = format;
		this.checksummed = checksummed;
	}
	
	@Override
	public final boolean open()
	{
		boolean result = false;
		
		if (super.open())
		{
			try
			{
				// The fields are read in the order VersionedWriter writes them: long, boolean,
				// varint revision, enum, boolean; changing only one side makes every file fail to
				// open.
				long cachedVersion = input.readLong();
				boolean cachedEnabled = input.readBoolean();
				int cachedRevision = input.readInt(true);
				CacheLocation cachedFormat = kryo.readObject(input, CacheLocation.class, new DefaultSerializers.EnumSerializer(CacheLocation.class));
				boolean cachedChecksummed = input.readBoolean();
				if (
					version != cachedVersion
					|| enabled != cachedEnabled
					|| revision != cachedRevision
					|| format != cachedFormat
					|| checksummed != cachedChecksummed
					)
				{
					// Any mismatch closes the reader and open() returns false, so the file is
					// treated as unusable.
					close();
					Logger.w("version mismatch for child of %s", type.getSimpleName());
				}
				else
				{
					result = true;
				}
			}
			catch (KryoException e)
			{
				close();
				Logger.w("error reading child version %s", type.getSimpleName());
			}
		}
		
		return result;
	}

	@Override
	public final IndexedItem<T> readNext()
	{
		IndexedItem<T> result = super.readNext();
		
		if (result != null)
		{
			// The timestamp sits right after each entry and must be consumed here, before the next
			// entry is read.
			long timestamp = input.readLong();
			((Request)result.value).timestamp = timestamp;
		}
		
		return result;
	}
}
