/*
 * Collects per-locale visitor counts from a JSON array into a keyed list of MyLocale entries and
 * saves them with Kryo. fromJson maps each array element, in order, through MyLocale.fromJson.
 * compare looks only at key. read and write share one CollectionSerializer setup, with a fixed
 * element class and no null elements, so the two must change together.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.processing.Cacheable;

public class MyStatsLocale implements Cacheable {
    private String key;
    public List<MyLocale> locales;

    public static MyStatsLocale fromJson(String key, JsonArray languageArray) {
        MyStatsLocale r = new MyStatsLocale();
        r.key = key;
        // The list is presized to the array length. An empty array yields an empty list.
        r.locales = new ArrayList<>(languageArray.size());
        for (JsonElement item : languageArray) {
            // Each element must be a JSON object, otherwise getAsJsonObject throws.
            JsonObject i = item.getAsJsonObject();
            r.locales.add(MyLocale.fromJson(i));
        }
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsLocale) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        key = input.readString();
        locales = kryo.readObject(input, ArrayList.class, new CollectionSerializer(MyLocale.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        kryo.writeObject(output, locales, new CollectionSerializer(MyLocale.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    public static class MyLocale implements KryoSerializable {
        public String localeCode;
        public int count;

        protected MyLocale() {}

        public static MyLocale fromJson(JsonObject o) {
            MyLocale r = new MyLocale();
            // locale and count are required: a missing member makes get return null, and the getAs
            // call then throws.
            r.localeCode = o.get("locale").getAsString();
            r.count = o.get("count").getAsInt();
            return r;
        }

        @Override
        public void read(Kryo kryo, Input input) {
            // The order is the locale code, then the variable-length count, matching write.
            localeCode = input.readString();
            count = input.readInt(true);
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(localeCode);
            output.writeInt(count, true);
        }
    }
}
