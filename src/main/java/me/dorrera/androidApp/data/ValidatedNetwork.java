/*
 * Remembers networks, keyed by SSID and security type, together with a name and the time they were
 * stored, in the app's cache store. store inserts an entry only when all three values are
 * non-null, and find scans the store with NetworkFilter for a matching entry. remove filters
 * matching entries out of the store. Serialization writes the security type as its enum ordinal.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

public class ValidatedNetwork implements Cacheable
{
	/**
	 * Records the most recent entry that matches both SSID and security. Once any match is
	 * recorded, accept returns true for that entry and for every entry after it.
	 */
	private static final class NetworkFilter implements IndexedFilter
	{
		private final String ssid;
		private final SecurityType security;
		ValidatedNetwork result;

		public NetworkFilter( String ssid, SecurityType security )
		{
			this.ssid = ssid;
			this.security = security;
		}

		@Override
		public final boolean accept( int i, Cacheable obj )
		{
			ValidatedNetwork net = (ValidatedNetwork) obj;
			if ( net.ssid.equals( this.ssid ) && net.security == this.security )
			{
				this.result = net;
			}

			return this.result != null;
		}
	}

	/**
	 * Returns null when no stored entry matches.
	 */
	public static ValidatedNetwork find( Context context, String ssid, SecurityType security )
	{
		NetworkFilter filter = new NetworkFilter( ssid, security );
		CacheManager.getInstance( context ).getStore( ValidatedNetwork.class ).setIndexFilter( filter ).removeLast();
		return filter.result;
	}

	public static void store( Context context,  String ssid, SecurityType security, String name )
	{
		if ( ssid != null && security != null && name != null )
		{
			ValidatedNetwork entry = new ValidatedNetwork();
			entry.ssid = ssid;
			entry.security = security;
			entry.name = name;
			entry.timestamp = System.currentTimeMillis();

			CacheManager.getInstance( context ).getStore( ValidatedNetwork.class ).insert( entry );
		}
	}

	/**
	 * Integer.MAX_VALUE is passed so the removal is not capped. ssid must be non-null, since
	 * equals is called on it.
	 */
	public static void remove( Context context, final String ssid, final SecurityType security )
	{
		CacheManager.getInstance( context ).getStore( ValidatedNetwork.class ).setItemFilter( obj -> {
			ValidatedNetwork entry = (ValidatedNetwork) obj;
			return ssid.equals( entry.ssid ) && security == entry.security;
		} ).removeUpTo( Integer.MAX_VALUE );
	}

	public String name;
	private long timestamp;
	private String ssid;
	private SecurityType security;

	protected ValidatedNetwork() { }

	/**
	 * Requires non-null ssid and security on this entry.
	 */
	@Override
	public final ComparisonResult compare( Object other )
	{
		ValidatedNetwork that = (ValidatedNetwork) other;
		return this.ssid.equals( that.ssid ) && this.security.equals( that.security )
				? ComparisonResult.EQUAL
				: ComparisonResult.DIFFERENT;
	}

	@Override
	public void read( Kryo kryo, Input input )
	{
		this.ssid = input.readString();
		// Security is stored as its ordinal, so reordering or inserting SecurityType constants
		// changes which type existing entries read back as.
		this.security = SecurityType.values()[input.readInt()];
		this.name = input.readString();
		this.timestamp = input.readLong();
	}

	@Override
	public void write( Kryo kryo, Output output )
	{
		output.writeString( this.ssid );
		output.writeInt( this.security.ordinal() );
		output.writeString( this.name );
		output.writeLong( this.timestamp );
	}
}
