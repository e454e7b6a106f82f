/*
 * Turns one reverse-geocoding result into a cacheable place with an address line, country, place
 * id, location and bounds. fromJson takes the first of the result's types that is a key in the
 * caller's geocodeComponentTypes map. That key's array lists the component types whose long names
 * are joined into the address. Without a matching type, only id is set and every other field stays
 * null. read and write store every field except matchedType, so matchedType is null after a cache
 * round trip.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.StringUtils;

public class GoogleReverseGeocode implements Cacheable {
    public String address, country;
    public transient String matchedType;
    public String placeId;
    public Geobounds bounds;
    public Geolocation location;
    private String id;

    protected GoogleReverseGeocode() {
        // avoid direct instantiation
    }

    /**
     * Reads a box given by northeast and southwest corners and passes it to Geobounds southwest
     * first. A missing corner or coordinate throws a NullPointerException.
     */
    private static Geobounds boundsOf( JsonObject jsonObject ) {
        final JsonObject ne = jsonObject.get( "northeast" ).getAsJsonObject();
        final JsonObject sw = jsonObject.get( "southwest" ).getAsJsonObject();

        final double neLat = ne.get( "lat" ).getAsDouble();
        final double neLng = ne.get( "lng" ).getAsDouble();
        final double swLat = sw.get( "lat" ).getAsDouble();
        final double swLng = sw.get( "lng" ).getAsDouble();

        return Geobounds.fromCoordinates( swLat, swLng, neLat, neLng );
    }

    public static GoogleReverseGeocode fromJson( String id, JsonObject jsonObject,
                                                 Map<String,String[]> geocodeComponentTypes ) {
        final GoogleReverseGeocode grg = new GoogleReverseGeocode();

        grg.id = id;
        final JsonArray jsonTypes = jsonObject.get( "types" ).getAsJsonArray();
        // The order of the result's own types decides the match. For types ["route","locality"]
        // and map keys {"locality"}, matchedType becomes "locality".
        for ( JsonElement jsonType : jsonTypes ) {
            final String type = jsonType.getAsString();
            if ( geocodeComponentTypes.containsKey( type ) ) {
                grg.matchedType = type;
                break;
            }
        }

        if ( grg.matchedType != null ) {
            final String[] types = geocodeComponentTypes.get( grg.matchedType );
            // One slot per requested type, in the map's order. A slot stays null when no component
            // has that type.
            final String[] addressComponents = new String[types.length];
            final JsonArray jsonAddressComponents = jsonObject.get( "address_components" ).getAsJsonArray();

            int idx = 0;
            for ( String type : types ) {
                String value = null;

                for ( JsonElement jsonAddressComponent : jsonAddressComponents ) {
                    final JsonObject jsonAddr = jsonAddressComponent.getAsJsonObject();
                    final JsonArray addrTypes = jsonAddr.get( "types" ).getAsJsonArray();
                    // An empty requested type matches only components whose types list is empty.
                    if ( TextUtils.isEmpty( type ) && ( addrTypes.size() == 0 ) ) {
                        value = jsonAddr.get( "long_name" ).getAsString();
                    } else {
                        for ( JsonElement addrType : addrTypes ) {
                            // This check does not stop the scan: a later component with the same
                            // type overwrites value, so the last match wins.
                            if ( type.equals( addrType.getAsString() ) ) {
                                value = jsonAddr.get( "long_name" ).getAsString();
                            }
                            // country is set as a side effect of this scan and ends as the last
                            // country component seen. It stays null when the requested array is
                            // empty or only empty types are requested.
                            if ( "country".equals( addrType.getAsString() ) ) {
                                grg.country = jsonAddr.get( "long_name" ).getAsString();
                            }
                        }
                    }
                }

                addressComponents[idx++] = value;
            }

            // The address is the slots joined with ", ", in the order of the map's array.
            grg.address = StringUtils.join( ", ", addressComponents );
            // place_id is required once a type has matched. Surrounding whitespace is trimmed.
            grg.placeId = jsonObject.get( "place_id" ).getAsString().trim();

            if ( jsonObject.has( "geometry" ) ) {
                final JsonObject geometry = jsonObject.get( "geometry" ).getAsJsonObject();
                if ( geometry.has( "location" ) ) {
                    final JsonObject latlng = geometry.get( "location" ).getAsJsonObject();
                    grg.location = Geolocation.of( latlng.get( "lat" ).getAsDouble(),
                                                   latlng.get( "lng" ).getAsDouble() );
                }
                // viewport takes priority, and bounds is used only when there is no viewport.
                if ( geometry.has( "viewport" ) ) {
                    grg.bounds = boundsOf( geometry.get( "viewport" ).getAsJsonObject() );
                } else if ( geometry.has( "bounds" ) ) {
                    grg.bounds = boundsOf( geometry.get( "bounds" ).getAsJsonObject() );
                }
            }
        }

        return grg;
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final GoogleReverseGeocode other = (GoogleReverseGeocode)object;
        // Both placeId and id must be non-null. placeId is null on an instance with no matched
        // type.
        return ( this.placeId.equals( other.placeId ) && this.id.equals( other.id ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        // Mirrors the order in write. bounds and location carry null markers because either may be
        // absent.
        this.id = input.readString();
        this.address = input.readString();
        this.country = input.readString();
        this.placeId = input.readString();
        this.bounds = kryo.readObjectOrNull( input, Geobounds.class );
        this.location = kryo.readObjectOrNull( input, Geolocation.class );
    }

    @Override
    public String toString() {
        return this.placeId + ": " + this.address + ", " + this.country +
            " {" + this.bounds + "} " + ( this.matchedType != null ? this.matchedType : "" );
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.id );
        output.writeString( this.address );
        output.writeString( this.country );
        output.writeString( this.placeId );
        kryo.writeObjectOrNull( output, this.bounds, Geobounds.class );
        kryo.writeObjectOrNull( output, this.location, Geolocation.class );
    }
}
