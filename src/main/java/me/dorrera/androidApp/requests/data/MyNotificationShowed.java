/*
 * Records when a notification was shown for a venue, as cacheable entries in the CacheManager
 * store for this class. setShownAt inserts an entry on each call. getShownAt attaches a
 * ShowedFilter to that store and calls removeLast, using the filter only to scan entries and
 * collect the time of the last matching one it sees. compare treats entries with the same venue id
 * as equal.
 */
package me.dorrera.androidApp.requests.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class MyNotificationShowed implements Cacheable {

    String venueId;
    public long time;

    public MyNotificationShowed() {
    }

    public static long getShownAt(Context context ,String id ) {

        // A null id returns 0 without touching the cache.
        if ( id == null )
            return 0;

        final ShowedFilter filter = new ShowedFilter(id);
        final CacheManager cacheManager = CacheManager.getInstance( context );
        cacheManager.getStore( MyNotificationShowed.class ).setIndexFilter( filter ).removeLast();

        // Stays 0 when no entry matched.
        return filter.result;
    }

    public static void setShownAt(Context context, String avenueId, long time){

        // A null venue id stores nothing.
        if ( avenueId == null ) {
            return;
        }
        MyNotificationShowed myNotificationShowed = new MyNotificationShowed();
        myNotificationShowed.venueId = avenueId;
        myNotificationShowed.time = time;

        final CacheManager cacheManager = CacheManager.getInstance( context );
        cacheManager.getStore( MyNotificationShowed.class ).insert( myNotificationShowed );
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        final MyNotificationShowed other = (MyNotificationShowed)object;
        return ( this.venueId.equals(other.venueId) ? ComparisonResult.EQUAL
                                                   : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        this.venueId = input.readString();
        this.time = input.readLong();
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.venueId);
        output.writeLong( this.time );
    }

    private static final class ShowedFilter implements IndexedFilter {
        private final String venueId;
        /**
         * Starts at 0 and is overwritten on each match, so the last matching entry visited decides
         * the result.
         */
        long result;

        public ShowedFilter(String venueId) {
            this.venueId = venueId;
        }

        @Override
        public final boolean accept( int index, Cacheable cacheable ) {
            final MyNotificationShowed show = (MyNotificationShowed)cacheable;

            new StringBuilder( "premium onRead getIdVenue: " ).append( show.venueId );
            new StringBuilder( "premium onRead venueId: " ).append( venueId );

            // Every stored entry must have a non-null venueId. setShownAt never stores a null one.
            if ( show.venueId.equals( venueId ) ) {
                result = ( show.time != 0L ? show.time : 0L );
            }

            // Every entry is rejected. The filter only records the time and never selects
            // anything.
            return false;
        }
    }
}
