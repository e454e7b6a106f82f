/*
 * Adds skipTo() to CacheReader, which moves the input forward to an absolute byte offset, such as
 * those GeoIndexWriter records from output.total(). It returns false when the input is not open or
 * is at its end.
 */
package me.dorrera.androidApp.cache;

import android.content.Context;

import com.facebook.crypto.Crypto;

import java.io.File;

import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.Cacheable;

/**
 * extra jumping functionality for readers
 */
final class SkippingReader<T extends Cacheable<T>> extends CacheReader<T>
{
	SkippingReader(Context context, File file, Class<T> type, Crypto crypto, CacheConfig metadata)
	{
		super(context, file, type, crypto, metadata);
	}
	
	public final boolean skipTo(long offset)
	{
		boolean result = false;
		if (input != null && !input.eof())
		{
			long readOffset = input.total();
			input.skip(offset - readOffset);
			result = true;
		}
		return result;
	}
}
