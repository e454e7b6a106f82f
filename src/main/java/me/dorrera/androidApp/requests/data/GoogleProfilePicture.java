/*
 * Holds a profile picture address parsed from JSON with its query string removed, cached through
 * Kryo under the id passed in. urlWithSize adds a sz parameter back for a requested size, and
 * compare matches entries by that id.
 */
package me.dorrera.androidApp.requests.data;

import android.net.Uri;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class GoogleProfilePicture implements Cacheable {
    public Uri uri;
    public boolean isDefault;
    private String id;

    protected GoogleProfilePicture() {
        // avoid instantiation
    }

    public static GoogleProfilePicture fromJson( String idGoogle, JsonObject jsonObject ) {
        GoogleProfilePicture googleProfilePicture = new GoogleProfilePicture();

        googleProfilePicture.id = idGoogle;
        // Keeps only the text before the first "?", so "img.jpg?sz=50" becomes "img.jpg". A
        // missing url member throws a NullPointerException.
        googleProfilePicture.uri =
            Uri.parse( jsonObject.get( "url" ).getAsString().split( "\\?" )[0] );
        googleProfilePicture.isDefault = jsonObject.get( "isDefault" ).getAsBoolean();

        return googleProfilePicture;
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final GoogleProfilePicture other = (GoogleProfilePicture)object;
        return ( this.id.equals( other.id ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    public final String urlWithSize( int size ) {
        // Because the stored address has no query, urlWithSize(96) on "img.jpg" yields
        // "img.jpg?sz=96" with a single sz.
        return this.uri.buildUpon().appendQueryParameter( "sz", String.valueOf( size ) ).build().toString();
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        this.id = input.readString();
        this.uri = Uri.parse( input.readString() );
        this.isDefault = input.readBoolean();
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.id );
        // uri must be non-null here. read parses it back from this string.
        output.writeString( this.uri.toString() );
        output.writeBoolean( this.isDefault );
    }
}
