/*
 * Cacheable record that pairs a class, identified by a hash of its name, and a request id with a
 * list of resource ids. Two records count as the same entry when class hash and request id match,
 * whatever their resource ids. read and write use the same field order.
 */
package me.dorrera.androidApp.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;

import me.dorrera.processing.Cacheable;

public class Table implements Cacheable
{
	private static final Serializer<int[]> intArraySerializer = new DefaultArraySerializers.IntArraySerializer();

	/**
	 * Renders the ids as "[1, 2, 3]"; an empty array gives "[]".
	 */
	private static String formatIds( int[] ids )
	{
		StringBuilder b = new StringBuilder();
		b.append( '[' );

		for ( int i = 0; i < ids.length; i++ )
		{
			b.append( ids[i] );
			if ( i < ids.length - 1 )
			{
				b.append( ", " );
			}
		}

		return b.append( ']' ).toString();
	}

	public long classHash;
	public int requestId;
	public int[] resourceIds;

	protected Table() { }

	/**
	 * A null class is rejected here, although hashClass itself maps null to 0.
	 */
	public Table( Class<?> cls, int requestId, int[] resourceIds )
	{
		if ( cls == null )
		{
			throw new NullPointerException();
		}
		this.classHash = hashClass( cls );
		this.requestId = requestId;
		this.resourceIds = resourceIds;
	}

	@Override
	public final ComparisonResult compare( Object other )
	{
		Table that = (Table) other;
		return this.classHash == that.classHash && this.requestId == that.requestId
				? ComparisonResult.EQUAL
				: ComparisonResult.DIFFERENT;
	}

	@Override
	public void read( Kryo kryo, Input input )
	{
		this.classHash = input.readLong();
		this.requestId = input.readInt();
		this.resourceIds = kryo.readObject( input, int[].class, intArraySerializer );
	}

	@Override
	public String toString()
	{
		return "cls=" + this.classHash + ", reqId=" + this.requestId + ", resIds=" + formatIds( this.resourceIds );
	}

	@Override
	public void write( Kryo kryo, Output output )
	{
		output.writeLong( this.classHash );
		output.writeInt( this.requestId );
		kryo.writeObject( output, this.resourceIds, intArraySerializer );
	}

	/**
	 * The name's int hash is widened to long, so distinct classes whose names have the same hash
	 * compare equal.
	 */
	public static long hashClass( Class<?> cls )
	{
		return cls == null ? 0 : cls.getName().hashCode();
	}
}
