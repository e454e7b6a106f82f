/*
 * Holds a user's usage totals plus per-day traffic and per-visit records, streamed out of a JSON
 * reply and cached via Kryo. parse expects one object whose keys come in the fixed order user,
 * daily, visited. Each array element is materialised with JsonParser and handed to a nested
 * fromJson, and both share one static date format. The nested types serialise themselves, and the
 * outer read/write wrap both lists in a CollectionSerializer so elements are stored without class
 * tags. Cache identity is the user id.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dorrera.processing.Cacheable;

public class DorreraUserStats implements Cacheable {

    /**
     * Matches timestamps with milliseconds and a trailing Z. The Z is quoted, so it is matched as
     * literal text, and the time is read in the formatter's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    private String userId;
    /**
     * Filled from the "bytes" key of the user object.
     */
    public int kilobytes;
    public int connections;
    public List<DorreraUserStatsDaily> daily;
    public List<DorreraUserStatsVisited> visited;

    /**
     * Keys must arrive as user, daily, visited; each name is checked by expectName, and endObject
     * fails if further keys remain. The reader must be positioned just before the object, and on
     * return it sits just past it.
     */
    public static DorreraUserStats parse(JsonReader reader) throws IOException {
        DorreraUserStats stats = new DorreraUserStats();
        JsonParser p = new JsonParser();

        reader.beginObject();

        // Parse "user"
        me.dorrera.util.JsonUtils.expectName(reader.nextName(), "user");
        // JsonParser.parse(reader) consumes exactly one value from the stream, leaving the reader
        // at the next name.
        JsonObject userStats = p.parse(reader).getAsJsonObject();
        stats.userId = userStats.get("id_user").getAsString();
        stats.kilobytes = userStats.get("bytes").getAsInt();
        stats.connections = userStats.get("connections").getAsInt();

        // Parse "daily"
        me.dorrera.util.JsonUtils.expectName(reader.nextName(), "daily");
        // The list is created before the array is read, so an empty JSON array yields an empty
        // list rather than null.
        stats.daily = new ArrayList<DorreraUserStatsDaily>();
        reader.beginArray();
        while (reader.hasNext()) {
            JsonObject obj = p.parse(reader).getAsJsonObject();
            stats.daily.add(DorreraUserStatsDaily.fromJson(obj));
        }
        reader.endArray();

        // Parse "visited"
        me.dorrera.util.JsonUtils.expectName(reader.nextName(), "visited");
        stats.visited = new ArrayList<DorreraUserStatsVisited>();
        reader.beginArray();
        while (reader.hasNext()) {
            JsonObject obj = p.parse(reader).getAsJsonObject();
            stats.visited.add(DorreraUserStatsVisited.fromJson(obj));
        }
        reader.endArray();

        // Done
        reader.endObject();
        return stats;
    }

    /**
     * Ordered by date only, so sorting a daily list puts it in chronological order; a null date
     * throws NullPointerException in compareTo.
     */
    public static class DorreraUserStatsDaily implements KryoSerializable, Comparable {

        public int kilobytes;
        public Date date;
        private int connections;

        /**
         * Date text the shared format cannot parse is rethrown as JsonParseException, so callers
         * see one failure type for bad input.
         */
        private static DorreraUserStatsDaily fromJson(JsonObject obj) {
            DorreraUserStatsDaily n = new DorreraUserStatsDaily();
            n.kilobytes = obj.get("bytes").getAsInt();
            n.connections = obj.get("connections").getAsInt();

            try {
                n.date = dateFormat.parse(obj.get("date").getAsString());
            } catch(ParseException e) {
                throw new JsonParseException(e);
            }

            return n;
        }

        @Override
        public int compareTo(Object o) {
            return this.date.compareTo(((DorreraUserStatsDaily) o).date);
        }

        @Override
        public void read(Kryo kryo, Input input) {
            // Both counters use variable-length encoding and the date is read as a Kryo object;
            // the order must match write.
            kilobytes = input.readInt(true);
            connections = input.readInt(true);
            date = kryo.readObject(input, Date.class);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("kiloBytes").append("=").append(kilobytes);
            buf.append(", ").append("connections").append("=").append(connections);
            buf.append(", ").append("date").append("=").append(date);
            return buf.toString();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeInt(kilobytes, true);
            output.writeInt(connections, true);
            kryo.writeObject(output, date);
        }
    }

    public static class DorreraUserStatsVisited implements KryoSerializable {

        private String mac;
        private Date date;
        private int count;

        protected DorreraUserStatsVisited() {
        }

        /**
         * The "mac" and "count" keys are required; a missing one throws NullPointerException.
         */
        private static DorreraUserStatsVisited fromJson(JsonObject obj) {
            DorreraUserStatsVisited n = new DorreraUserStatsVisited();
            n.mac = obj.get("mac").getAsString();
            n.count = obj.get("count").getAsInt();

            try {
                n.date = dateFormat.parse(obj.get("date").getAsString());
            } catch(ParseException e) {
                throw new JsonParseException(e);
            }

            return n;
        }

        @Override
        public void read(Kryo kryo, Input input) {
            mac = input.readString();
            date = kryo.readObject(input, Date.class);
            count = input.readInt(true);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("mac").append("=").append(mac);
            buf.append(", ").append("date").append("=").append(date);
            buf.append(", ").append("count").append("=").append(count);
            return buf.toString();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(mac);
            kryo.writeObject(output, date);
            output.writeInt(count, true);
        }
    }

    @Override
    public final ComparisonResult compare(Object o) {
        DorreraUserStats other = (DorreraUserStats) o;
        // Equality rests on userId alone; totals and lists are ignored.
        ComparisonResult result = userId.equals(other.userId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        return result;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        kilobytes = input.readInt(true);
        connections = input.readInt(true);
        // With a fixed element class and elementsCanBeNull false, no per-element class or null
        // marker is stored. Reading therefore needs the same element class and serializer that
        // write used, and it creates an ArrayList.
        daily = kryo.readObject(input, ArrayList.class, new CollectionSerializer(DorreraUserStatsDaily.class, new DefaultSerializers.KryoSerializableSerializer(), false));
        visited = kryo.readObject(input, ArrayList.class, new CollectionSerializer(DorreraUserStatsVisited.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("id").append("=").append(userId);
        buf.append(", ").append("kilobytes").append("=").append(kilobytes);
        buf.append(", ").append("connections").append("=").append(connections);

        buf.append("\n").append("daily").append("=");
        // Assumes both lists are set, as parse and read always leave them. Each entry goes on its
        // own indented line.
        for (DorreraUserStatsDaily n : daily) {
            buf.append("\n").append("  ").append(n);
        }

        buf.append("\n").append("visited").append("=");
        for (DorreraUserStatsVisited n : visited) {
            buf.append("\n").append("  ").append(n);
        }

        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        output.writeInt(kilobytes, true);
        output.writeInt(connections, true);
        // Writes daily then visited; read consumes them in the same order with matching
        // serializers.
        kryo.writeObject(output, daily, new CollectionSerializer(DorreraUserStatsDaily.class, new DefaultSerializers.KryoSerializableSerializer(), false));
        kryo.writeObject(output, visited, new CollectionSerializer(DorreraUserStatsVisited.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }
}
