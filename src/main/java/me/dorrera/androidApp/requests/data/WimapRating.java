/*
 * A user's rating of a network, keyed by mac, built from JSON or through create and cached with
 * Kryo. compare looks only at mac, so a new rating for a network compares EQUAL to an older one
 * whatever their values.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

/**
 * Represents a rating of a network
 */
public class WimapRating implements Cacheable {
    public String mac;
    public int rating;

    protected WimapRating() {}

    public static WimapRating fromJson(final JsonObject o) {
        WimapRating r = new WimapRating();

        // Both "mac" and "rating" are required; a missing one throws, and a non-numeric rating
        // throws from getAsInt.
        r.mac = o.get("mac").getAsString();
        r.rating = o.get("rating").getAsInt();

        return r;
    }

    public static WimapRating create(final String mac, final int rating) {
        // A null mac is rejected because compare calls mac.equals.
        if (mac == null) {
            throw new NullPointerException();
        }

        WimapRating r = new WimapRating();
        r.mac = mac;
        r.rating = rating;

        return r;
    }

    @Override
    public final ComparisonResult compare(final Object other) {
        WimapRating otherRating = (WimapRating) other;

        if (mac.equals(otherRating.mac)) {
            return ComparisonResult.EQUAL;
        } else {
            return ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        mac = input.readString();
        // Uses the same variable-length int as write; changing one side alone breaks cached
        // entries.
        rating = input.readInt(true); // optimized
    }

    @Override
    public String toString() {
        // Gives only the number, such as "4", without the mac.
        return String.valueOf(rating);
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        output.writeString(mac);
        output.writeInt(rating, true); // optimized
    }
}
