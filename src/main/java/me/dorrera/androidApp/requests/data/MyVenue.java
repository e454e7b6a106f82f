/*
 * Represents one venue entry from a JSON response, holding its id, display name and token, and
 * stores these three strings with Kryo in a fixed order. Both compare and toString are built on
 * venueId.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class MyVenue implements Cacheable {
    public String venueId;
    public String name;
    private String token;

    public static MyVenue fromJson(JsonObject o) {
        MyVenue r = new MyVenue();
        // The nested venue object, its id_venue and name, and the top-level token are all
        // required. If one is missing, get returns null and the call after it throws.
        JsonObject venue = o.get("venue").getAsJsonObject();
        r.venueId = venue.get("id_venue").getAsString();
        r.name = venue.get("name").getAsString();
        r.token = o.get("token").getAsString();
        return r;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return this.venueId.equals(((MyVenue) other).venueId)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        venueId = input.readString();
        name = input.readString();
        token = input.readString();
    }

    @Override
    public String toString() {
        return venueId + " (" + name + ")";
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(venueId);
        output.writeString(name);
        output.writeString(token);
    }
}
