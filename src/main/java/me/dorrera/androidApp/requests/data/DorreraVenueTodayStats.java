package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

/**
 * Today's counters for one venue. venueId comes from the caller, not from the response.
 */
public class DorreraVenueTodayStats implements Cacheable {
    private String venueId;
    private int connections;
    private int newUsers;

    public static DorreraVenueTodayStats fromJson(String venueId, JsonObject r) {
        DorreraVenueTodayStats venueStats = new DorreraVenueTodayStats();

        venueStats.venueId = venueId;
        venueStats.connections = r.get("connections").getAsInt();
        venueStats.newUsers = r.get("new_users").getAsInt();

        return venueStats;
    }

    @Override
    public final void read(Kryo context, Input input) {
        venueId = input.readString();
        // read and write must pass the same varint flag, or the stored bytes decode to different
        // numbers.
        connections = input.readVarInt(true);
        newUsers = input.readVarInt(true);
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(venueId);
        output.writeVarInt(connections, true);
        output.writeVarInt(newUsers, true);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // A newer stats object for the same venueId matches the cached one.
        if (venueId.equals(((DorreraVenueTodayStats) other).venueId)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

}
