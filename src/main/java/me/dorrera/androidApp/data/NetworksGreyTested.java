/*
 * Remembers, by network name only, which grey networks have already been tested. markGreyTested
 * inserts a name, and isGreyTested gives a GreyTestedMatcher to the store and reads its found flag
 * afterwards. compare treats entries with the same name as equal.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

/**
 * A store for grey networks already tested.
 */
public class NetworksGreyTested implements Cacheable {

    /**
     * Package-private; set by markGreyTested and read, and stored exactly as passed, without
     * stripping quotes.
     */
    String networkName;

    protected NetworksGreyTested() {
    }

    private static final class GreyTestedMatcher implements IndexedFilter {

        private final String networkName;
        /**
         * Once true it stays true, so accept returns true for the matching item and every later
         * one.
         */
        boolean found;

        public GreyTestedMatcher(String networkName) {
            this.networkName = networkName;
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            NetworksGreyTested casted = (NetworksGreyTested) item;
            // Exact, case-sensitive string match against the stored name.
            if (casted.networkName.equals(networkName)) {
                found = true;
            }
            return found;
        }

    }

    public static boolean isGreyTested(Context context, String networkName) {
        // A null name returns false without touching the store.
        if (networkName == null) {
            return false;
        }
        GreyTestedMatcher matcher = new GreyTestedMatcher(networkName);
        CacheManager.getInstance(context)
                .getStore(NetworksGreyTested.class)
                .setIndexFilter(matcher)
                .removeLast();
        return matcher.found;
    }

    public static void markGreyTested(Context context, String networkName) {
        NetworksGreyTested item = new NetworksGreyTested();
        item.networkName = networkName;
        CacheManager.getInstance(context)
                .getStore(NetworksGreyTested.class)
                .insert(item);
    }

    @Override
    public final ComparisonResult compare(Object other) {
        NetworksGreyTested otherObj = (NetworksGreyTested) other;
        // The name alone decides identity, so marking the same network twice gives entries that
        // compare EQUAL.
        return networkName.equals(otherObj.networkName) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        networkName = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(networkName);
    }

    @Override
    public String toString() {
        return networkName;
    }

}
