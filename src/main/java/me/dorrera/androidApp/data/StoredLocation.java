/*
 * Snapshot of a device position built from an Android Location, holding geolocation, provider,
 * accuracy, time and altitude. fromLocation returns null when the Location or its converted
 * Geolocation is null. Kryo writes and reads the fields in the order geolocation, provider,
 * accuracy, time, altitude. compare answers EQUAL for any pair.
 */
package me.dorrera.androidApp.data;

import android.location.Location;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;

public class StoredLocation implements Serializable, CacheableGeospatial {
	@SuppressWarnings("unused")
	protected StoredLocation() {}
	
	public static StoredLocation fromLocation(Location location) {
		if(location == null) return null;
		Geolocation geo = Geolocation.fromLocation(location);
		String provider = location.getProvider();
		float accuracy = location.getAccuracy();
		long time = location.getTime();

		if (geo != null) {
			StoredLocation loc = new StoredLocation();
			// Altitude is set to 0 rather than taken from the Location.
			loc.altitude = 0;
			loc.geolocation = geo;
			loc.provider = provider;
			loc.accuracy = accuracy;
			// A zero fix time is replaced by the current wall-clock time, so every created
			// snapshot has a non-zero time.
			if(time == 0) loc.time = System.currentTimeMillis();
			else loc.time = time;
			return loc;
		}
		
		return null;
	}

	@Override
	public final Geolocation getGeolocation() {
		return geolocation;
	}
	
	public Geolocation geolocation;
	public long time;
	private String provider;
	public float accuracy;
	private double altitude;

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		// Every pair compares EQUAL, whatever the position or time.
		return Cacheable.ComparisonResult.EQUAL;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		// The geolocation has no null marker, so it must be non-null when written; fromLocation
		// ensures that.
		geolocation = kryo.readObject(input, Geolocation.class);
		provider = input.readString();
		accuracy = input.readFloat();
		time = input.readLong();
		altitude = input.readDouble();
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		kryo.writeObject(output, geolocation);
		output.writeString(provider);
		output.writeFloat(accuracy);
		output.writeLong(time);
		output.writeDouble(altitude);
	}
}
