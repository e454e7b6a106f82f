/*
 * Turns a streamed JSON array of per-day records into a keyed list of MyDaily entries and stores
 * that list with Kryo. fromJsonStream walks the array one element at a time and hands each parsed
 * object to MyDaily.fromJson, along with a shared date format and calendar. compare matches by key
 * only. read and write pass the list through a CollectionSerializer whose element class and
 * serializer must be the same on both sides.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.dorrera.processing.Cacheable;

public class MyStatsDaily implements Cacheable {
    private String key;
    public List<MyDaily> days;

    public static MyStatsDaily fromJsonStream(String key, JsonReader j) throws IOException, ParseException {
        MyStatsDaily r = new MyStatsDaily();
        // One format, one calendar and one parser serve every element of the array, rather than
        // one set per element.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        Calendar cal = Calendar.getInstance();
        JsonParser parser = new JsonParser();

        r.key = key;
        r.days = new ArrayList<>();
        // The reader must be positioned at an array. An empty array yields an empty list.
        j.beginArray();
        //noinspection WhileLoopReplaceableByForEach
        while (j.hasNext()) {
            r.days.add(MyDaily.fromJson(dateFormat, cal, parser.parse(j).getAsJsonObject()));
        }
        j.endArray();
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsDaily) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        key = input.readString();
        // The element class is fixed and null elements are ruled out (the false flag), so the
        // stream holds no per-element class or null marker. write must use the same settings.
        days = kryo.readObject(input, ArrayList.class, new CollectionSerializer(MyDaily.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        kryo.writeObject(output, days, new CollectionSerializer(MyDaily.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    public static class MyDaily implements KryoSerializable {
        private int newUsers;
        private int activeUsers;

        public long timestampMillis;
        public int connections;

        protected MyDaily() {}

        public static MyDaily fromJson(SimpleDateFormat dateFormat, Calendar calendar, JsonObject o) throws ParseException {
            MyDaily r = new MyDaily();
            // The date is parsed as local midnight in the default time zone. The calendar only
            // carries that instant through to getTimeInMillis.
            calendar.setTime(dateFormat.parse(o.get("date").getAsString()));
            r.timestampMillis = calendar.getTimeInMillis();
            // new_users, connections and active_users are required: a missing member makes get
            // return null, and getAsInt then throws.
            r.newUsers = o.get("new_users").getAsInt();
            r.connections = o.get("connections").getAsInt();
            r.activeUsers = o.get("active_users").getAsInt();
            return r;
        }

        @Override
        public void read(Kryo kryo, Input input) {
            // The binary order is timestamp, newUsers, connections, activeUsers, all
            // variable-length. This differs from the JSON parse order but must match write.
            timestampMillis = input.readLong(true);
            newUsers = input.readInt(true);
            connections = input.readInt(true);
            activeUsers = input.readInt(true);
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeLong(timestampMillis, true);
            output.writeInt(newUsers, true);
            output.writeInt(connections, true);
            output.writeInt(activeUsers, true);
        }
    }
}
