/*
 * Wraps single strings from a JSON array as cacheable entries, compared by exact string value and
 * serialised as one string.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.processing.Cacheable;

public class WimapCaptiveList implements Cacheable {

    public String value;

    /**
     * Every element must be a JSON primitive, since getAsString throws on objects or arrays. An
     * empty array gives an empty list, and duplicates are kept as separate entries.
     */
    public static List<WimapCaptiveList> fromJsonArray(JsonArray arr) {
        List<WimapCaptiveList> list = new ArrayList<WimapCaptiveList>();
        for (JsonElement e : arr) {
            WimapCaptiveList n = new WimapCaptiveList();
            n.value = e.getAsString();
            list.add(n);
        }
        return list;
    }

    @Override
    public final ComparisonResult compare(Object o) {
        WimapCaptiveList other = (WimapCaptiveList) o;
        ComparisonResult result = this.value.equals(other.value) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        return result;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        value = input.readString();
    }

    @Override
    public String toString() {
        // Returns the raw value, so null if it was never set.
        return value;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(value);
    }
}
