/*
 * Parses overall and same-day totals of users and connections, plus three per-user and per-day
 * averages, from JSON under a caller-supplied key, and writes them to Kryo. compare matches on key
 * only. read must consume the fields in exactly the order that write emits them.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class MyStatsTotals implements Cacheable {
    private String key;

    public int users;
    public int connections;
    public int usersToday;
    public int connectionsToday;
    /**
     * These three averages are kept as received; nothing here recomputes them from the counts.
     */
    private float connectionsPerUser;
    private float connectionsPerDay;
    private float usersPerDay;

    public static MyStatsTotals fromJson(String key, JsonObject o) {
        MyStatsTotals r = new MyStatsTotals();
        r.key = key;
        // The four counts pass 0 as their fallback. The three averages go through
        // JsonUtils.getFloat without one.
        r.users = JsonUtils.getInt(o.get("users"), 0);
        r.connections = JsonUtils.getInt(o.get("connections"), 0);
        r.usersToday = JsonUtils.getInt(o.get("users_today"), 0);
        r.connectionsToday = JsonUtils.getInt(o.get("connections_today"), 0);
        r.connectionsPerUser = JsonUtils.getFloat(o.get("connections_per_user"));
        r.connectionsPerDay = JsonUtils.getFloat(o.get("connections_per_day"));
        r.usersPerDay = JsonUtils.getFloat(o.get("users_per_day"));
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsTotals) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // The counts are variable-length ints, while the averages are fixed four-byte floats, so
        // the two groups are not interchangeable in the stream.
        key = input.readString();
        users = input.readInt(true);
        connections = input.readInt(true);
        usersToday = input.readInt(true);
        connectionsToday = input.readInt(true);
        connectionsPerUser = input.readFloat();
        connectionsPerDay = input.readFloat();
        usersPerDay = input.readFloat();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        output.writeInt(users, true);
        output.writeInt(connections, true);
        output.writeInt(usersToday, true);
        output.writeInt(connectionsToday, true);
        output.writeFloat(connectionsPerUser);
        output.writeFloat(connectionsPerDay);
        output.writeFloat(usersPerDay);
    }
}
