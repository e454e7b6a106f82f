/*
 * Holds one notification as a cacheable record, with general message fields and the targeting
 * fields used for venue notifications. It has no JSON parsing: callers fill the public fields, and
 * the cache stores them through read and write, which walk the same fixed field list. compare
 * matches records on idNotification only.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class MyNotification implements Cacheable {

    public String id, title, body, url, imageUrl, action;
    public long timestamp;
    public boolean dismissed, important, sticky, silent, local, archived;
    /** A venue notification, as NotificationManager2.parseNotifications reads it. */
    public boolean hasTarget;
    public String idNotification, message, image, targetGender, languageFilter;
    public boolean age20, age2030, age3040, age4050, age50;
    public long updatedAt;

    public MyNotification() {
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final MyNotification other = (MyNotification)object;
        // String.valueOf turns null into the text "null", so this never throws. Two records with
        // null idNotification count as EQUAL, as do a null and the literal string "null".
        return ( String.valueOf( this.idNotification ).equals( String.valueOf( other.idNotification ) ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        // Must mirror write field for field. Inserting a field in only one of the two methods
        // shifts every later value.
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
        // hasTarget sits between action and the targeting strings in the stream.
        this.hasTarget = input.readBoolean();
        this.idNotification = input.readString();
        this.message = input.readString();
        this.image = input.readString();
        this.targetGender = input.readString();
        this.languageFilter = input.readString();
        // The five age flags follow in fixed order, and updatedAt closes the record.
        this.age20 = input.readBoolean();
        this.age2030 = input.readBoolean();
        this.age3040 = input.readBoolean();
        this.age4050 = input.readBoolean();
        this.age50 = input.readBoolean();
        this.updatedAt = input.readLong();
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        // Kryo's writeString accepts null, so null strings round-trip as null.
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
        output.writeBoolean( this.hasTarget );
        output.writeString( this.idNotification );
        output.writeString( this.message );
        output.writeString( this.image );
        output.writeString( this.targetGender );
        output.writeString( this.languageFilter );
        output.writeBoolean( this.age20 );
        output.writeBoolean( this.age2030 );
        output.writeBoolean( this.age3040 );
        output.writeBoolean( this.age4050 );
        output.writeBoolean( this.age50 );
        output.writeLong( this.updatedAt );
    }
}
