/*
 * Writes a cache whose header, after CacheWriter's version, carries a long version, an enabled
 * flag, a varint revision, a CacheLocation enum and a checksummed flag. After each entry it also
 * writes that item's Request timestamp. VersionedReader expects exactly this layout.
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
 * version header stuff for the cache header of child classes
 */
final class VersionedWriter<T extends Cacheable<T>> extends CacheWriter<T>
{
	protected long version;
	
	protected boolean enabled;
	protected int revision;
	protected CacheLocation format;
	protected boolean checksummed;
	
	VersionedWriter(Context context, File file, Class<T> type, Crypto crypto, CacheConfig metadata,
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
	public final void writeEntry(IndexedItem<T> entry)
	{
		super.writeEntry(entry);
		
		long timestamp = ((Request)entry.value).timestamp;
		// The timestamp goes after the base index and value, where VersionedReader reads it; an
		// item that is not a Request fails the cast after its entry has already been written.
		output.writeLong(timestamp);
	}
	
	@Override
	public final boolean open()
	{
		boolean result = false;
		
		if (super.open())
		{
			try
			{
				output.writeLong(version);
				output.writeBoolean(enabled);
				output.writeInt(revision, true);
				kryo.writeObject(output, format, new DefaultSerializers.EnumSerializer(CacheLocation.class));
				output.writeBoolean(checksummed);
				
				result = true;
			}
			catch (KryoException e)
			{
				// A failure while writing the header closes the writer and open() returns false.
				close();
				Logger.w("error reading child version %s", type.getSimpleName());
			}
		}
		
		return result;
	}
}
