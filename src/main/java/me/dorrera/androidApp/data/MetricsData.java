/*
 * Holds one metrics event and stores it via Kryo as a Cacheable entry. Each event carries a user
 * key, timings, a location, tag and value arrays, and coordinates. create is the only construction
 * path here besides deserialization; it rejects a null event and converts elapsed time from
 * milliseconds to whole seconds. compare never reports equality, so every entry stays distinct
 * from every other.
 */
package me.dorrera.androidApp.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;

/**
 * A store for metrics data.
 */
public class MetricsData implements Cacheable {

    public String userId;
    public long startTime;
    public String event;
    public long sequence;
    public long endTime;
    public long elapsedSeconds;
    public Geolocation location;
    /**
     * tags and values are kept as given, with no length check between them.
     */
    public String[] tags;
    public long[] values;
    public double latitude;
    public double longitude;

    protected MetricsData() {}

    public static MetricsData create(DorreraUser user,
                                     long startTime,
                                     String event,
                                     long sequence,
                                     long endTime,
                                     long elapsedMs,
                                     Geolocation location,
                                     String[] tags,
                                     long[] values,
                                     double latitude,
                                     double longitude) {
        // event is the one required argument; user, location, tags and values may all be null.
        if (event == null) {
            throw new NullPointerException();
        }
        MetricsData result = new MetricsData();
        if (user != null) {
            // Only the user's cache key is kept, not the user object, and a null user leaves
            // userId null.
            result.userId = user.cacheKey();
        }
        result.startTime = startTime;
        result.event = event;
        result.endTime = endTime;
        result.sequence = sequence;
        // Integer division truncates toward zero, e.g. 2999 ms gives 2 and -1500 ms gives -1.
        result.elapsedSeconds = elapsedMs / 1000L;
        result.location = location;
        result.tags = tags;
        result.values = values;
        result.latitude = latitude;
        result.longitude = longitude;
        return result;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        // Always DIFFERENT, so no two metrics entries are ever treated as the same entry.
        return ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        // The variable-length long encoding (true) must match write; it is compact for small
        // non-negative values and takes more bytes for negative ones.
        startTime = input.readLong(true);
        event = input.readString();
        sequence = input.readLong(true);
        endTime = input.readLong(true);
        elapsedSeconds = input.readLong(true);
        // readObjectOrNull pairs with writeObjectOrNull, which records a null marker, so a null
        // location, tags or values round-trips as null.
        location = kryo.readObjectOrNull(input, Geolocation.class);
        tags = kryo.readObjectOrNull(input, String[].class);
        values = kryo.readObjectOrNull(input, long[].class);
        latitude = input.readDouble();
        longitude = input.readDouble();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        output.writeLong(startTime, true);
        output.writeString(event);
        output.writeLong(sequence, true);
        output.writeLong(endTime, true);
        output.writeLong(elapsedSeconds, true);
        kryo.writeObjectOrNull(output, location, Geolocation.class);
        kryo.writeObjectOrNull(output, tags, String[].class);
        kryo.writeObjectOrNull(output, values, long[].class);
        output.writeDouble(latitude);
        output.writeDouble(longitude);
    }

}
