/*
 * Holds five age-bracket counts parsed from a JSON object under a caller-supplied key, and moves
 * them to and from a Kryo stream. compare matches two instances by key alone. read must take the
 * fields in the same order that write emits them.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class MyStatsAge implements Cacheable {
    private String key;

    public int under20;
    public int age20To30;
    public int age30To40;
    public int age40To50;
    public int over50;

    public static MyStatsAge fromJson(String key, JsonObject o) {
        MyStatsAge r = new MyStatsAge();
        r.key = key;
        // The JSON key age_20 lands in under20 and age_50 in over50. Each bracket passes 0 to
        // JsonUtils.getInt as its fallback.
        r.under20 = JsonUtils.getInt(o.get("age_20"), 0);
        r.age20To30 = JsonUtils.getInt(o.get("age_20_30"), 0);
        r.age30To40 = JsonUtils.getInt(o.get("age_30_40"), 0);
        r.age40To50 = JsonUtils.getInt(o.get("age_40_50"), 0);
        r.over50 = JsonUtils.getInt(o.get("age_50"), 0);
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsAge) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        key = input.readString();
        // Each count is a variable-length int (the true flag), the same encoding that write uses.
        under20 = input.readInt(true);
        age20To30 = input.readInt(true);
        age30To40 = input.readInt(true);
        age40To50 = input.readInt(true);
        over50 = input.readInt(true);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        output.writeInt(under20, true);
        output.writeInt(age20To30, true);
        output.writeInt(age30To40, true);
        output.writeInt(age40To50, true);
        output.writeInt(over50, true);
    }
}
