package me.dorrera.androidApp.cache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

/**
 * reads extra entry data for a given version
 */
public interface EntryReader
{
	/**
	 * Tells whether this reader handles the given version. readEntry then reads the extra data for
	 * it from input.
	 */
	boolean accepts(int version);
	void readEntry(Kryo kryo, Input input, int version);
}
