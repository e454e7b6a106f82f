package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

/**
 * Cached notification. Entries are matched on id, which must be non-null when compared.
 */
public class MyNotification implements Cacheable {

    public String id, title, body, url, imageUrl, action;
    public long timestamp;
    public boolean dismissed, important, sticky, silent, local, archived;

    public MyNotification() {
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final MyNotification other = (MyNotification)object;
        return ( this.id.equals( other.id ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    /**
     * Order must match write. imageUrl and action come after the six flags, not with the other
     * strings.
     */
    @Override
    public void read( Kryo kryo, Input input ) {
        this.id = input.readString();
        this.title = input.readString();
        this.body = input.readString();
        this.url = input.readString();
        this.timestamp = input.readLong();
        this.dismissed = input.readBoolean();
        this.important = input.readBoolean();
        this.sticky = input.readBoolean();
        this.silent = input.readBoolean();
        this.local = input.readBoolean();
        this.archived = input.readBoolean();
        this.imageUrl = input.readString();
        this.action = input.readString();
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.id );
        output.writeString( this.title );
        output.writeString( this.body );
        output.writeString( this.url );
        output.writeLong( this.timestamp );
        output.writeBoolean( this.dismissed );
        output.writeBoolean( this.important );
        output.writeBoolean( this.sticky );
        output.writeBoolean( this.silent );
        output.writeBoolean( this.local );
        output.writeBoolean( this.archived );
        output.writeString( this.imageUrl );
        output.writeString( this.action );
    }
}
