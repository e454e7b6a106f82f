/*
 * Maps one photo object from JSON into a cacheable record holding ids, text fields, the first
 * image's address, the owner's names and a coordinate pair. compare matches records by the numeric
 * id alone. read and write store the strings in one fixed order and then hand the location to
 * Geolocation's own read and write.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class Image500px implements Cacheable {
    public long id;
    public String name, description, url, fullname, imageUrl, username;
    public Geolocation location;

    protected Image500px() {
        // avoid direct instantiation
    }

    public static Image500px fromJson( JsonObject jsonObject ) {
        final Image500px img = new Image500px();

        // id is required: a missing member makes getAsLong throw a NullPointerException.
        img.id = jsonObject.get( "id" ).getAsLong();
        img.name = JsonUtils.getString( jsonObject.get( "name" ) );
        img.description = JsonUtils.getString( jsonObject.get( "description" ) );
        img.url = JsonUtils.getString( jsonObject.get( "url" ) );

        final JsonArray jsonImages = jsonObject.get( "images" ).getAsJsonArray();
        // Only the first entry of images is used, and an empty array makes get(0) throw
        // IndexOutOfBoundsException.
        img.imageUrl = JsonUtils.getString( jsonImages.get( 0 )
                                                      .getAsJsonObject()
                                                      .get( "url" ) );

        // The user object is required, and a missing member throws a NullPointerException.
        final JsonObject jsonUser = jsonObject.get( "user" ).getAsJsonObject();
        img.fullname = JsonUtils.getString( jsonUser.get( "fullname" ) );
        img.username = JsonUtils.getString( jsonUser.get( "username" ) );

        img.location = Geolocation.of( JsonUtils.getDouble( jsonObject.get( "latitude" ) ),
                                       JsonUtils.getDouble( jsonObject.get( "longitude" ) ) );

        return img;
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final Image500px img500 = (Image500px)object;
        return ( this.id == img500.id ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        this.id = input.readLong();
        this.name = input.readString();
        this.description = input.readString();
        this.url = input.readString();
        this.imageUrl = input.readString();
        this.fullname = input.readString();
        this.username = input.readString();

        // The location is read directly, with no null marker, because write calls location.write.
        // location must therefore be non-null when writing and must stay the last item in both
        // methods.
        this.location = new Geolocation();
        this.location.read( kryo, input );
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeLong( this.id );
        output.writeString( this.name );
        output.writeString( this.description );
        output.writeString( this.url );
        output.writeString( this.imageUrl );
        output.writeString( this.fullname );
        output.writeString( this.username );
        this.location.write( kryo, output );
    }
}
