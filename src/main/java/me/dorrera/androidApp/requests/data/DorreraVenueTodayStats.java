package me.dorrera.androidApp.requests.data;

import lib.ByteInput;
import lib.ByteOutput;
import lib.Cacheable;
import lib.JsonMap;
import lib.SerializationContext;

/**
 * Today's counters for one venue. venueId comes from the caller, not from the response.
 */
public class DorreraVenueTodayStats implements Cacheable {
    private String venueId;
    private int connections;
    private int newUsers;

    public static DorreraVenueTodayStats fromResponse(String venueId, JsonMap r) {
        DorreraVenueTodayStats venueStats = new DorreraVenueTodayStats();

        venueStats.venueId = venueId;
        venueStats.connections = r.entries.get("connections").asInt();
        venueStats.newUsers = r.entries.get("new_users").asInt();

        return venueStats;
    }

    @Override
    public final void read(SerializationContext context, ByteInput input) {
        venueId = input.readString();
        // read and write must pass the same varint flag, or the stored bytes decode to different
        // numbers.
        connections = input.readVarInt(true);
        newUsers = input.readVarInt(true);
    }

    @Override // lib.Cacheable
    public final void write(SerializationContext context, ByteOutput output) {
        output.writeString(venueId);
        output.writeVarInt(connections, true);
        output.writeVarInt(newUsers, true);
    }

    @Override // lib.Cacheable
    public final int match(Cacheable other) {
        // A newer stats object for the same venueId matches the cached one.
        if (venueId.equals(((DorreraVenueTodayStats) other).venueId)) {
            return Cacheable.Match.SAME;
        } else {
            return Cacheable.Match.DIFFERENT;
        }
    }

}
