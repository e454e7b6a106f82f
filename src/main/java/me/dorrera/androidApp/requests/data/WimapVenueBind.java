/*
 * Links one user, a network bssid in dashed form and a Foursquare venue. fromJson builds it from a
 * server object with a given user id; create takes a colon-form bssid and converts it; fromVenue
 * takes a dashed bssid and a FoursquareVenue. compare matches on userId and mac together. Only
 * userId, mac, foursquareId and foursquareName are in the Kryo layout, so location and
 * venueCategory are null after a read.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

/**
 * Network to venue mapping
 */
public class WimapVenueBind implements Cacheable {
    /** The id of the user the bind belongs to */
    public String userId;
    /** the bssid in dashed form (see {@link me.dorrera.connection.util.NetworkUtils#toDashedBssid(String)})*/
    public String mac;
    public String foursquareId;
    public String foursquareName;
    public Geolocation location;
    public String venueCategory;

    protected WimapVenueBind() {}

    /**
     * Parse from json.
     * @param userId user id to associate the bind with. Must never be <code>null</code>.
     * @param o The json object
     */
    public static WimapVenueBind fromJson(final String userId, final JsonObject o) {
        // userId must be non-null because compare calls userId.equals.
        if (userId == null) throw new NullPointerException();

        WimapVenueBind r = new WimapVenueBind();

        r.userId = userId;
        r.mac = o.get("mac").getAsString();
        // "fsq_id" is required, while "fsq_name" is optional.
        r.foursquareId = o.get("fsq_id").getAsString();
        // Any failure, whether the name is missing or not a string, gives an empty name rather
        // than null.
        try {
            r.foursquareName = o.get("fsq_name").getAsString();
        } catch (Exception e) {
            r.foursquareName = "";
        }

        return r;
    }

    public static WimapVenueBind create(final DorreraUser user,
                                        final String macColon,
                                        final String foursquareId,
                                        final String foursquareName,
                                        final Geolocation location,
                                        final String venueCategory
                                        ) {
        WimapVenueBind r = new WimapVenueBind();

        // user must be non-null; its cacheKey becomes the userId that compare matches on.
        r.userId = user.cacheKey();
        // compare uses plain string equality, so the colon form is converted here to match binds
        // that already hold the dashed form.
        r.mac = NetworkUtils.toDashedBssid(macColon);
        r.foursquareId = foursquareId;
        r.foursquareName = foursquareName;
        r.location = location;
        r.venueCategory = venueCategory;

        return r;
    }

    public static WimapVenueBind fromVenue(final DorreraUser user, final String dashedBssid, final FoursquareVenue venue) {
        WimapVenueBind r = new WimapVenueBind();

        r.userId = user.cacheKey();
        r.mac = dashedBssid;
        r.foursquareId = venue.id;
        r.foursquareName = venue.name;
        // venue.location must be non-null; its lat and lng go to Geolocation.of in that order.
        r.location = Geolocation.of(venue.location.lat, venue.location.lng);

        // Without a primary category, venueCategory stays null.
        if (venue.primaryCategory != null) r.venueCategory = venue.primaryCategory.name;

        return r;
    }

    @Override
    public final ComparisonResult compare(final Object other) {
        WimapVenueBind otherVenue = (WimapVenueBind) other;

        // Both keys must match: the same mac under another user is DIFFERENT.
        if (userId.equals(otherVenue.userId) && mac.equals(otherVenue.mac)) {
            return ComparisonResult.EQUAL;
        } else {
            return ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        // Same four strings in the same order as write; location and venueCategory are not
        // restored.
        userId = input.readString();
        mac = input.readString();
        foursquareId = input.readString();
        foursquareName = input.readString();
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        output.writeString(userId);
        output.writeString(mac);
        output.writeString(foursquareId);
        output.writeString(foursquareName);
    }
}
