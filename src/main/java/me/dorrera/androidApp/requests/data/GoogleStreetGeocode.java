/*
 * Builds a cacheable short street address from one geocoding result. It takes formatted_address
 * and cuts out the postal code, the first-level administrative area and the country, in both their
 * long and short forms. findComponent finds those parts in address_components, and fromJson then
 * tidies the leftover spaces and commas. compare matches on the place id plus the id supplied by
 * the caller, and read and write store the three strings in the same order.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class GoogleStreetGeocode implements Cacheable {
    public String address;
    private String placeId;
    private String id;

    protected GoogleStreetGeocode() {
        // avoid direct instantiation
    }

    public static GoogleStreetGeocode fromJson( String id, JsonObject jsonObject ) {
        final GoogleStreetGeocode ggc = new GoogleStreetGeocode();

        ggc.id = id;
        // place_id is required, and a missing member throws a NullPointerException.
        ggc.placeId = jsonObject.get( "place_id" ).getAsString().trim();

        final JsonArray addressComponents = jsonObject.get( "address_components" ).getAsJsonArray();
        final String[] postalCode = findComponent( addressComponents, "postal_code" );
        final String[] administrativeArea1 =
            findComponent( addressComponents, "administrative_area_level_1" );
        final String[] country = findComponent( addressComponents, "country" );

        String formattedAddress = JsonUtils.getString( jsonObject.get( "formatted_address" ) );
        if ( formattedAddress == null ) {
            formattedAddress = null;
        } else {
            if ( postalCode != null ) {
                // String.replace removes every occurrence, including ones inside other words. For
                // example, "S 1, P T, C", with P the postal code and C the country, becomes "S 1,
                // T, " after the removals.
                formattedAddress =
                    formattedAddress.replace( postalCode[0], "" ).replace( postalCode[1], "" );
            }
            if ( administrativeArea1 != null ) {
                formattedAddress = formattedAddress.replace( administrativeArea1[0], "" )
                                                   .replace( administrativeArea1[1], "" );
            }
            if ( country != null ) {
                formattedAddress = formattedAddress.replace( country[0], "" )
                                                   .replace( country[1], "" );
            }
            // Continuing the example: trim gives "S 1,  T,", then collapsing gives "S 1, T,". Each
            // replace is a single pass, so three spaces become two, not one.
            formattedAddress = formattedAddress.trim()
                                               .replace( "  ", " " )
                                               .replace( ", , ", ", " );
            // Drops one trailing comma, so the example ends as "S 1, T".
            if ( formattedAddress.endsWith( "," ) ) {
                formattedAddress = formattedAddress.substring( 0, formattedAddress.length() - 1 );
            }
        }
        ggc.address = formattedAddress;

        return ggc;
    }

    /** Long and short name of the first component having the given type, or {@code null}. */
    private static String[] findComponent( JsonArray addressComponents, String type ) {
        // Each examined component needs a types array. The first match also needs long_name and
        // short_name, and it returns immediately, so later components with the same type are
        // ignored.
        String[] array = null;

        for ( JsonElement jsonAddressComponent : addressComponents ) {
            final JsonObject jsonItem = jsonAddressComponent.getAsJsonObject();
            final JsonArray addrTypes = jsonItem.get( "types" ).getAsJsonArray();
            for ( JsonElement addrType : addrTypes ) {
                if ( addrType.getAsString().equals( type ) ) {
                    array = new String[2];
                    array[0] = jsonItem.get( "long_name" ).getAsString();
                    array[1] = jsonItem.get( "short_name" ).getAsString();
                    return array;
                }
            }
        }

        return array;
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final GoogleStreetGeocode other = (GoogleStreetGeocode)object;
        // Both placeId and id must be non-null.
        return ( this.placeId.equals( other.placeId ) && this.id.equals( other.id )
            ? ComparisonResult.EQUAL
            : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        // Mirrors the order in write: id, placeId, address.
        this.id = input.readString();
        this.placeId = input.readString();
        this.address = input.readString();
    }

    @Override
    public String toString() {
        return this.address;
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.id );
        output.writeString( this.placeId );
        output.writeString( this.address );
    }
}
