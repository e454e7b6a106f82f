/*
 * Holds a mutable latitude/longitude pair that acts as a cacheable value, with converters to and
 * from Android Location and Maps LatLng. Every factory goes through of, and the from* methods
 * return null for null input. compare and equals use exact double equality with no tolerance.
 * Serialization writes two raw doubles, latitude first.
 */
package me.dorrera.androidApp.cache;

import android.location.Location;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import me.dorrera.processing.Cacheable;

public class Geolocation implements Cacheable<Geolocation> {

    public double latitude;
    public double longitude;

    public static Geolocation fromLocation(Location location) {

        return location == null ? null : Geolocation.of(location.getLatitude(), location.getLongitude());
    }

    public static Geolocation fromLatLng(LatLng latLng) {

        return latLng == null ? null : Geolocation.of(latLng.latitude, latLng.longitude);
    }

    public final LatLng toLatLng() {

        return new LatLng(latitude, longitude);
    }

    public static Geolocation of(double lat, double lng) {

        Geolocation loc = new Geolocation();
        loc.latitude = lat;
        loc.longitude = lng;
        return loc;
    }

    @Override
    public final ComparisonResult compare(Geolocation other) {

        // Exact ==, so even tiny rounding differences make two locations DIFFERENT.
        return latitude == other.latitude && longitude == other.longitude ?
                ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof Geolocation) {
            Geolocation other = (Geolocation) o;
            return latitude == other.latitude && longitude == other.longitude;
        }
        return false;
    }

    @Override
    public int hashCode() {

        // Combines the two boxed Double hashes with XOR.
        return ((Double) latitude).hashCode() ^ ((Double) longitude).hashCode();
    }

    // region IKryoSerializable

    @Override
    public void read(Kryo kryo, Input input) {

        // Read order must stay latitude then longitude to match write.
        latitude = input.readDouble();
        longitude = input.readDouble();
    }

    @Override
    public String toString() {

        // Locale.US keeps a dot as the decimal mark; %f prints six decimals, e.g.
        // "1.500000,2.000000".
        return String.format(Locale.US, "%f,%f", latitude, longitude);
    }

    @Override
    public void write(Kryo kryo, Output output) {

        output.writeDouble(latitude);
        output.writeDouble(longitude);
    }

    // endregion
}
