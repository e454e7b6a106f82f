/*
 * Records each attempt to join a network as a timestamped entry with name, security type,
 * location, outcome and auto-join flag. It also answers how often a nearby network recently
 * succeeded or failed. record builds and inserts one entry, while markManual flags existing
 * entries and inserts them again; both then invalidate NetworkCache. countRecent and countFailures
 * give a HistoryMatcher to the store as its index filter, call removeLast, and then return the
 * tally the matcher built up as accept was called. Enums are serialized by ordinal, so reordering
 * Outcome or SecurityType constants changes how stored entries read back.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.network.status.NetworkCache;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

/**
 * A store for network access history.
 */
public class NetworkHistory implements Cacheable {
    public enum Outcome {
        /**
         * INTERRUPTED is stored, but neither count includes it.
         */
        SUCCESS, FAILURE, INTERRUPTED
    }

    public long timestamp;
    public String networkName;
    public SecurityType state;
    public Geolocation location;
    public Outcome outcome;
    /**
     * Copied from the item's autoJoin when the entry is recorded.
     */
    public boolean automatic;
    /**
     * Only markManual sets this; new entries start as false.
     */
    public boolean manual;

    protected NetworkHistory() {
    }

    private NetworkHistory(long timestamp, String networkName, SecurityType state,
                           Geolocation location, Outcome outcome, boolean automatic) {
        this.timestamp = timestamp;
        // Quotes are stripped before storing, so matching and compare see the unquoted name.
        this.networkName = NetworkUtils.stripQuotes(networkName);
        this.state = state;
        this.location = location;
        this.outcome = outcome;
        this.automatic = automatic;
    }

    /**
     * Tallies entries with the same name and security type that are under an hour old and under a
     * GeoMath distance of 700 from the given location. If either side has no location, the entry
     * is never counted. manual selects the outcome counted: SUCCESS when false, FAILURE when true.
     */
    private static final class HistoryMatcher implements IndexedFilter {

        private final String networkName;
        private final SecurityType state;
        private final Geolocation location;
        private final long maxAgeMs;
        private final boolean manual;
        /**
         * The age window is measured from this single instant, so every entry is judged against
         * the same moment.
         */
        private final long createdAtMs;
        /**
         * Starts at 0, grows by one per counted entry, and is read by the caller after the store
         * call.
         */
        int count;

        public HistoryMatcher(String name, SecurityType type, Geolocation location, boolean manual) {
            networkName = name;
            state = type;
            this.location = location;
            maxAgeMs = TimeUnit.HOURS.toMillis(1);
            this.manual = manual;
            createdAtMs = System.currentTimeMillis();
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            NetworkHistory casted = (NetworkHistory) item;
            // Strict checks: an entry recorded at 10:00 is counted by a matcher created at 10:59
            // but not by one created at 11:00. The distance must also be strictly less than 700 in
            // GeoMath's units.
            if (casted.networkName.equals(networkName) && casted.state == state &&
                    createdAtMs < casted.timestamp + maxAgeMs &&
                    location != null && casted.location != null &&
                    GeoMath.distance(location, casted.location) < 700) {

                switch (casted.outcome) {
                    case SUCCESS:
                        if (!manual) {
                            count++;
                        }
                        break;
                    case FAILURE:
                        if (manual) {
                            count++;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returns false whether or not the entry matched; the result lives in count instead.
            return false;
        }

    }

    /**
     * Counts SUCCESS entries matching the item's name, security type and location; a null item
     * returns 0 without touching the store.
     */
    public static int countRecent(Context context, NetworkItem n) {
        if (n == null) {
            return 0;
        }
        // Passing manual as false makes the matcher count SUCCESS outcomes.
        HistoryMatcher matcher = new HistoryMatcher(n.ssid,
                n.security.securityType, n.location, false);
        CacheManager.getInstance(context)
                .getStore(NetworkHistory.class)
                .setIndexFilter(matcher)
                .removeLast();
        return matcher.count;
    }

    /**
     * Counts the FAILURE entries countRecent's rules match. A null item gives 0 without touching
     * the store.
     */
    public static int countFailures(Context context, NetworkItem n) {
        if (n == null) {
            return 0;
        }
        HistoryMatcher matcher = new HistoryMatcher(n.ssid,
                n.security.securityType, n.location, true);
        CacheManager.getInstance(context)
                .getStore(NetworkHistory.class)
                .setIndexFilter(matcher)
                .removeLast();
        return matcher.count;
    }

    public static void markManual(Context context, List<NetworkHistory> items) {
        if (items != null) {
            // Each item is changed in place before the batch insert, so the caller's objects also
            // end up with manual set to true.
            for(NetworkHistory item : items) {
                item.manual = true;
            }
            CacheManager.getInstance(context)
                    .getStore(NetworkHistory.class)
                    .insertAll(items);
            // Invalidated after the write, so later NetworkCache reads reflect the change.
            NetworkCache.invalidate();
        }
    }

    public static void record(Context context, NetworkItem n, Outcome outcome) {
        if (n != null) {
            // The timestamp is taken at recording time; a null item records nothing.
            NetworkHistory item = new NetworkHistory(System.currentTimeMillis(),
                    n.ssid, n.security.securityType, n.location, outcome, n.autoJoin);
            CacheManager.getInstance(context)
                    .getStore(NetworkHistory.class)
                    .insert(item);
            NetworkCache.invalidate();
        }
    }

    @Override
    public final ComparisonResult compare(Object other) {
        NetworkHistory otherObj = (NetworkHistory) other;
        // Entries are the same only with identical name, security type and timestamp, so repeated
        // attempts on one network stay separate entries.
        return networkName.equals(otherObj.networkName) && state == otherObj.state &&
                timestamp == otherObj.timestamp ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        timestamp = input.readLong();
        networkName = input.readString();
        // readInt(true) reads the variable-length ordinal that write produced; an ordinal past the
        // current constants throws ArrayIndexOutOfBoundsException.
        state = SecurityType.values()[input.readInt(true)];
        location = kryo.readObjectOrNull(input, Geolocation.class);
        outcome = Outcome.values()[input.readInt(true)];
        automatic = input.readBoolean();
        manual = input.readBoolean();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeLong(timestamp);
        output.writeString(networkName);
        output.writeInt(state.ordinal(), true);
        kryo.writeObjectOrNull(output, location, Geolocation.class);
        output.writeInt(outcome.ordinal(), true);
        output.writeBoolean(automatic);
        output.writeBoolean(manual);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append(networkName);
        out.append(' ');
        out.append(state);
        out.append(' ');
        out.append(outcome);
        if (automatic) {
            out.append(" AUTO ");
        }
        if (automatic) {
            out.append(manual ? "HAND" : "UNHA");
        }
        if (location != null) {
            out.append(" LOC");
        }
        return out.toString();
    }

}
