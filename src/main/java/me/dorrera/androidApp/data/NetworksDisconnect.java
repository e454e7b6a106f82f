/*
 * Keeps a short-lived record of networks, by name and security type, that should not be
 * reconnected for 30 minutes. save inserts an entry with an expiry time. isRecentlyDisconnected
 * gives a DisconnectMatcher to the store and reads its found flag afterwards. clear removes the
 * entries for a name and type. Expired entries are not removed here; they just stop matching.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

/**
 * A store for networks we shouldn't connect to for a while.
 */
public class NetworksDisconnect implements Cacheable {

    /**
     * Each save sets expiresAt to now plus this, e.g. a save at 12:00 expires at 12:30.
     */
    private static long disconnectDurationMs = TimeUnit.MINUTES.toMillis(30);

    private String networkName;
    private SecurityType type;
    private long expiresAt;

    protected NetworksDisconnect() {
    }

    private static final class DisconnectMatcher implements IndexedFilter {

        private final String networkName;
        private final SecurityType type;
        private final long createdAt;
        /**
         * Once set it stays true, so accept returns true for the matching item and for every item
         * it sees after that.
         */
        boolean found;

        public DisconnectMatcher(String networkName, SecurityType type) {
            this.networkName = networkName;
            this.type = type;
            createdAt = System.currentTimeMillis();
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            NetworksDisconnect casted = (NetworksDisconnect) item;
            if (casted.networkName.equals(networkName) && casted.type == type &&
                    createdAt < casted.expiresAt) {
                found = true;
            }
            return found;
        }

    }

    /**
     * A null name returns false without touching the store.
     */
    public static boolean isRecentlyDisconnected(Context context, String networkName, SecurityType type) {
        if (networkName == null) {
            return false;
        }
        DisconnectMatcher matcher = new DisconnectMatcher(networkName, type);
        CacheManager.getInstance(context)
                .getStore(NetworksDisconnect.class)
                .setIndexFilter(matcher)
                .removeLast();
        return matcher.found;
    }

    public static void save(Context context, String networkName, SecurityType type) {
        if (networkName == null) {
            // A null name throws here, whereas isRecentlyDisconnected just returns false for one.
            throw new NullPointerException();
        }
        NetworksDisconnect item = new NetworksDisconnect();
        // The name is stored without quotes; lookups compare it against the name they are given.
        item.networkName = NetworkUtils.stripQuotes(networkName);
        item.type = type;
        item.expiresAt = System.currentTimeMillis() + disconnectDurationMs;
        CacheManager.getInstance(context)
                .getStore(NetworksDisconnect.class)
                .insert(item);
    }

    public static void clear(Context context, String networkName, SecurityType type) {
        CacheManager.getInstance(context)
                .getStore(NetworksDisconnect.class)
                .setItemFilter((old) -> ((NetworksDisconnect)old).networkName.equals(networkName) &&
                        ((NetworksDisconnect)old).type == type)
                .removeUpTo(Integer.MAX_VALUE);
    }

    @Override
    public final ComparisonResult compare(Object other) {
        NetworksDisconnect otherObj = (NetworksDisconnect) other;
        // Identity is name plus type and ignores expiresAt, so entries for the same network
        // compare EQUAL whatever their expiry.
        return networkName.equals(otherObj.networkName) && type == otherObj.type ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        networkName = input.readString();
        // The security type is read by ordinal, so reordering SecurityType constants changes what
        // stored entries mean.
        type = SecurityType.values()[input.readInt(true)];
        expiresAt = input.readLong();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(networkName);
        output.writeInt(type.ordinal(), true);
        output.writeLong(expiresAt);
    }

    @Override
    public String toString() {
        return networkName + ' ' + type + ' ' + expiresAt;
    }

}
