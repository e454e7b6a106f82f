/*
 * Writes cache entries as CacheWriter does and records each entry's location together with the
 * byte offset where the entry starts. On close, it builds a Geoindex over those locations and
 * saves it to a separate index file, encrypted like the entries when configured. open() drops the
 * old index from the shared indexes map and deletes its file, because the data file is being
 * rewritten. close() puts the new index into the map before writing it. Items must implement
 * CacheableGeospatial; entries without a location are written but left out of the index.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Output;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.Cacheable;

/**
 * writer that also builds and saves a geo index of the written entries
 */
class GeoIndexWriter<T extends Cacheable<T>> extends CacheWriter<T>
{
	protected File indexFile;
	protected Map<String, Geoindex> indexes;
	
	protected List<Geocursor> entryCursors;
	
	protected int entryCount;
	
	protected Geolocation minCorner;
	protected Geolocation maxCorner;
	
	GeoIndexWriter(
		Context context, File file, Class<T> type, Crypto crypto,
		CacheConfig options, File indexFile, Map<String, Geoindex> indexes)
	{
		super(context, file, type, crypto, options);
		
		this.indexes = indexes;
		this.indexFile = indexFile;
	}
	
	@Override
	public final void writeEntry(IndexedItem<T> entry)
	{
		// The offset is read before writing, so it points at the entry's 4-byte index int.
		long offset = output != null ? output.total() : 0;
		super.writeEntry(entry);
		Cacheable item = entry.value;
		
		++entryCount;
		
		Geolocation location = ((CacheableGeospatial)item).getGeolocation();
		if (location != null)
		{
			// The first entry with a location creates the cursor list and sets both corners to its
			// point, so a null list later means no entry had a location.
			if (entryCursors == null)
			{
				entryCursors = new ArrayList<Geocursor>();
				minCorner = location;
				maxCorner = location;
			}
			else
			{
				assert minCorner != null;
				assert maxCorner != null;
				
				// update bounding box
				
				if (location.latitude < minCorner.latitude || location.longitude < minCorner.longitude)
				{
					minCorner = Geolocation.of(
						location.latitude < minCorner.latitude ? location.latitude : minCorner.latitude,
						location.longitude < minCorner.longitude ? location.longitude : minCorner.longitude);
				}
				if (location.latitude > maxCorner.latitude || location.longitude > maxCorner.longitude)
				{
					maxCorner = Geolocation.of(
						location.latitude > maxCorner.latitude ? location.latitude : maxCorner.latitude,
						location.longitude > maxCorner.longitude ? location.longitude : maxCorner.longitude);
				}
			}
			
			entryCursors.add(Geocursor.of(location, offset));
		}
	}
	
	@Override
	public final boolean open()
	{
		boolean result = false;
		
		if (super.open())
		{
			// delete invalidated index
			
			indexes.remove(indexFile.getPath());
			// If close() later skips saving, no index file remains for this data file.
			indexFile.delete();
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public final void close()
	{
		super.close();
		
		// A nonzero limit that has been reached skips the index; for example, limit 100 with 100
		// entries written saves none.
		if (options.limit != 0 && entryCount >= options.limit) return;
		if (indexFile == null) return;
		if (entryCursors == null) return;
		
		// construct and save index file
		
		Geoindex newIndex = Geoindex.create(Geobounds.fromCorners(minCorner, maxCorner));
		
		{
			for (Geocursor cursor : entryCursors)
			{
				if (newIndex.bounds.containsPoint(cursor.location))
					newIndex.insert(cursor.location, cursor);
			}
			
			// make the new index available right away
			indexes.put(indexFile.getPath(), newIndex);
		}
		
		Output output = null;
		try
		{
			// The index is written with a fresh Kryo, through crypto as the entries are when
			// options.encrypted is set.
			output = new Output(new FileOutputStream(indexFile));
			if (options.encrypted)
				output.setOutputStream(crypto.getCipherOutputStream(output.getOutputStream(), new Entity(type.getName())));
			// A fresh Kryo writes the index with a null marker ahead of it.
			new Kryo().writeObjectOrNull(output, newIndex, Geoindex.class);
		}
		catch (FileNotFoundException e)
		{
			Logger.w(e, "index not accessible in write mode for %s", type.getName());
		}
		catch (IOException | CryptoInitializationException | KeyChainException e)
		{
			Logger.w(e, "error opening encrypted index for %s", type.getName());
		}
		catch (KryoException e)
		{
			Logger.w(e, "error writing index %s", type.getName());
		}
		finally
		{
			if (output != null) output.close();
		}
	}
}
