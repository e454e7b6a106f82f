/*
 * Pairs a Geolocation with a timestamp; these are the entries Geoindex stores in its leaves.
 * Entries order by timestamp alone and serialize as the location followed by a long.
 */
package me.dorrera.androidApp.cache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class Geocursor implements KryoSerializable, Comparable {

    long timestamp;
    Geolocation location;

    public static Geocursor of(Geolocation location, long timestamp) {

        // Rejecting null lets Geoindex dereference location during insert and split without
        // checks.
        if (location == null) throw new NullPointerException();

        Geocursor cursor = new Geocursor();
        cursor.location = location;
        cursor.timestamp = timestamp;
        return cursor;
    }

    @Override
    public int compareTo(Object another) {

        Geocursor other = (Geocursor) another;
        // Explicit comparisons avoid narrowing a long difference to int, which could overflow or
        // flip the sign.
        return timestamp < other.timestamp ? -1 : timestamp > other.timestamp ? 1 : 0;
    }

    // region IKryoSerializable

    @Override
    public void read(Kryo kryo, Input input) {

        location = kryo.readObject(input, Geolocation.class);
        // Field order mirrors write; changing one side breaks stored data.
        timestamp = input.readLong();
    }

    @Override
    public void write(Kryo kryo, Output output) {

        kryo.writeObject(output, location);
        output.writeLong(timestamp);
    }

    // endregion
}
