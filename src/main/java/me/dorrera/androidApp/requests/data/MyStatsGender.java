/*
 * Holds female and male counts read from the JSON keys f and m under a caller-supplied key.
 * compare matches on key only, and read mirrors the field order of write.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class MyStatsGender implements Cacheable {
    private String key;
    public int female;
    public int male;

    public static MyStatsGender fromJson(String key, JsonObject o) {
        MyStatsGender r = new MyStatsGender();
        r.key = key;
        // A missing f or m becomes 0 through the fallback passed to JsonUtils.getInt.
        r.female = JsonUtils.getInt(o.get("f"), 0);
        r.male = JsonUtils.getInt(o.get("m"), 0);
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsGender) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        key = input.readString();
        // Both counts are variable-length ints, read in the order that write emits them.
        female = input.readInt(true);
        male = input.readInt(true);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        output.writeInt(female, true);
        output.writeInt(male, true);
    }
}
