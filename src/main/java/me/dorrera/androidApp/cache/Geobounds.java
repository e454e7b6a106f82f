/*
 * Represents a latitude/longitude rectangle by its southwest and northeast corners plus a derived
 * midpoint center, and acts as a cacheable value. All factories go through fromCorners, and both
 * fromCorners and read recompute center, while write stores only the two corners. containsBounds
 * and containsPoint are inclusive range tests on raw degrees. compareBounds uses them to classify
 * another rectangle as equal, inside, enclosing or unrelated.
 */
package me.dorrera.androidApp.cache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.android.gms.maps.model.LatLngBounds;

import me.dorrera.processing.Cacheable;

/**
 * Implements the raw Cacheable type, so compare receives Object and casts it, failing with
 * ClassCastException for non-Geobounds arguments.
 */
public class Geobounds implements Cacheable {

    public Geolocation center, northeast, southwest;
    
    @Override
    public final ComparisonResult compare(Object o) {
        return compareBounds((Geobounds)o);
    }
    
    /**
     * Inclusive on all four edges, so a box always contains itself.
     */
    public final boolean containsBounds(final Geobounds other) {
        return southwest.latitude <= other.southwest.latitude && 
               southwest.longitude <= other.southwest.longitude &&
               northeast.latitude >= other.northeast.latitude &&
               northeast.longitude >= other.northeast.longitude;
    }
    
    public final boolean containsPoint(Geolocation point) {
        return southwest.latitude <= point.latitude &&
               southwest.longitude <= point.longitude &&
               point.latitude <= northeast.latitude &&
               point.longitude <= northeast.longitude;
    }
    
    /**
     * Equality is tested first because identical boxes would also pass containsBounds. Example:
     * this sw(0,0) ne(10,10) with other sw(2,2) ne(5,5) gives SMALLER, the reverse gives BIGGER,
     * and partly overlapping boxes give DIFFERENT.
     */
    public final ComparisonResult compareBounds(Geobounds other) {
        
        if (northeast.compare(other.northeast) == ComparisonResult.EQUAL &&
            southwest.compare(other.southwest) == ComparisonResult.EQUAL) return ComparisonResult.EQUAL;
        
        if (containsBounds(other)) return ComparisonResult.SMALLER;
        if (other.containsBounds(this)) return ComparisonResult.BIGGER;
        return ComparisonResult.DIFFERENT;
    }

    public final LatLngBounds toLatLngBounds() {

        return new LatLngBounds(southwest.toLatLng(), northeast.toLatLng());
    }

    public static Geobounds fromLatLngBounds(LatLngBounds bounds) {
        return fromCorners(Geolocation.fromLatLng(bounds.southwest), Geolocation.fromLatLng(bounds.northeast));
    }
    
    public static Geobounds fromCoordinates(double lat1, double lng1, double lat2, double lng2) {
        
        return fromCorners(Geolocation.of(lat1, lng1), Geolocation.of(lat2, lng2));
    }

    /**
     * corner1 is stored as southwest without checks, so callers must pass it first. Example: (0,0)
     * and (10,20) give center (5,10).
     */
    public static Geobounds fromCorners(Geolocation corner1, Geolocation corner2) {

        Geobounds geobounds = new Geobounds();

        geobounds.southwest = corner1;
        geobounds.northeast = corner2;
        geobounds.center = Geolocation.of((corner1.latitude + corner2.latitude) / 2d,
                (corner1.longitude + corner2.longitude) / 2d);

        return geobounds;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof Geobounds) {
            Geobounds other = (Geobounds) o;
            return southwest.equals(other.southwest) && 
                   northeast.equals(other.northeast);
        }
        return false;
    }

    @Override
    public int hashCode() {

        // The hash uses only the two corners, matching equals, which also ignores center.
        return southwest.hashCode() ^ northeast.hashCode();
    }

    // region IKryoSerializable

    @Override
    public void read(Kryo kryo, Input input) {

        // Reads in the same order write uses: southwest, then northeast.
        southwest = kryo.readObject(input, Geolocation.class);
        northeast = kryo.readObject(input, Geolocation.class);

        // save avg center as well
        center = Geolocation.of((southwest.latitude + northeast.latitude) / 2d,
                (southwest.longitude + northeast.longitude) / 2d);
    }

    @Override
    public String toString() {

        return "sw: " + southwest + "; ne: " + northeast;
    }

    @Override
    public void write(Kryo kryo, Output output) {

        kryo.writeObject(output, southwest);
        kryo.writeObject(output, northeast);
    }

    // endregion
}
