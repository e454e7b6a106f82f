/*
 * Stores networks the user marked as favorites, each with name, security type, label and the
 * location known when it was saved. A favorite matches a query with the same name and type in one
 * of two ways. If both sides have locations, they must be within a GeoMath distance under 300.
 * Otherwise the labels must be equal. isFavorite reads this result from a FavoriteMatcher's found
 * flag after the store call, and clear removes entries by a similar rule using the current stored
 * location.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

/**
 * A store for networks a user likes.
 */
public class NetworksFavorite implements Cacheable {

    private String networkName;
    private String label;
    private SecurityType type;
    /**
     * Null when no stored location existed at save time; such entries can then match only by
     * label.
     */
    private Geolocation location;

    protected NetworksFavorite() {
    }

    private static final class FavoriteMatcher implements IndexedFilter {

        private final String networkName;
        private final String label;
        private final SecurityType type;
        private final Geolocation location;
        /**
         * Once true it stays true, so accept returns true for that item and every later one.
         */
        boolean found;

        public FavoriteMatcher(String networkName, String label, SecurityType type, Geolocation location) {
            this.networkName = networkName;
            this.label = label;
            this.type = type;
            this.location = location;
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            NetworksFavorite casted = (NetworksFavorite) item;
            if (networkName.equals(casted.networkName) && casted.type == type) {
                // When both locations are present the label is ignored, so a favorite 300 or more
                // away is not found even if its label matches.
                if (location != null && casted.location != null) {
                    if (GeoMath.distance(location, casted.location) < 300) {
                        found = true;
                    }
                } else if (label != null && label.equals(casted.label)){
                    found = true;
                }
            }
            return found;
        }

    }

    public static boolean isFavorite(Context context, String networkName,
                                     SecurityType type, Geolocation location,
                                     String label) {
        // A null name or type returns false without touching the store; a null location or label
        // is allowed.
        if (networkName == null || type == null) {
            return false;
        }
        FavoriteMatcher matcher = new FavoriteMatcher(networkName, label, type,
                location);
        CacheManager.getInstance(context)
                .getStore(NetworksFavorite.class)
                .setIndexFilter(matcher)
                .removeLast();
        return matcher.found;
    }

    public static void save(Context context, String networkName,
                            SecurityType type, String label) {
        // Any missing argument makes save do nothing, with no error.
        if (networkName == null || type == null || label == null) {
            return;
        }
        NetworksFavorite item = new NetworksFavorite();
        item.networkName = NetworkUtils.stripQuotes(networkName);
        item.label = label;
        item.type = type;

        // The location comes from LocationTracker's stored location at save time, not from the
        // caller.
        StoredLocation bestlocation = LocationTracker.getStoredLocation();
        item.location = bestlocation == null ? null : bestlocation.geolocation;

        CacheManager.getInstance(context)
                .getStore(NetworksFavorite.class)
                .insert(item);
    }

    public static void clear(Context context, String networkName,
                             SecurityType type, String label) {
        StoredLocation bestlocation = LocationTracker.getStoredLocation();
        Geolocation favoritelocation = bestlocation == null ? null : bestlocation.geolocation;
        CacheManager.getInstance(context)
                .getStore(NetworksFavorite.class)
                .setItemFilter((old) -> {
                    // Mirrors FavoriteMatcher: nearby location when both sides have one, otherwise
                    // an equal label.
                    if (favoritelocation != null && ((NetworksFavorite)old).location != null) {
                        return ((NetworksFavorite)old).networkName.equals(networkName) &&
                                ((NetworksFavorite)old).type == type &&
                                GeoMath.distance(favoritelocation, ((NetworksFavorite)old).location) < 300;
                    } else {
                        return ((NetworksFavorite)old).networkName.equals(networkName) &&
                                ((NetworksFavorite)old).type == type &&
                                ((NetworksFavorite)old).label.equals(label);
                    }
                })
                .removeUpTo(Integer.MAX_VALUE);
    }

    @Override
    public final ComparisonResult compare(Object other) {
        NetworksFavorite otherObj = (NetworksFavorite) other;
        if (networkName.equals(otherObj.networkName) && type == otherObj.type) {
            // Unlike FavoriteMatcher, a missing location on either side makes the entries EQUAL
            // without looking at labels.
            if (location != null && otherObj.location != null) {
                if (GeoMath.distance(location, otherObj.location) < 300) {
                    return ComparisonResult.EQUAL;
                }
            } else {
                // Example: same name and type, with one side saved without a location, gives EQUAL
                // even if the labels differ.
                return ComparisonResult.EQUAL;
            }
        }
        return ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        networkName = input.readString();
        label = input.readString();
        // The type is read by ordinal, so the order of SecurityType constants must stay fixed for
        // stored favorites to read back.
        type = SecurityType.values()[input.readInt(true)];
        location = kryo.readObjectOrNull(input, Geolocation.class);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(networkName);
        output.writeString(label);
        output.writeInt(type.ordinal(), true);
        kryo.writeObjectOrNull(output, location, Geolocation.class);
    }

    @Override
    public String toString() {
        return networkName + ' ' + type;
    }

}
