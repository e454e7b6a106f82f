/*
 * Server status: a maintenance flag plus required and suggested version numbers, parsed from JSON
 * and cached with Kryo. compare returns EQUAL for every other object, so any two status entries
 * count as the same entry. read and write keep the same three-field order.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Represents a status
 */
public class WimapStatus implements Cacheable {
    public boolean maintenance;
    public int requiredVersion;
    public int suggestedVersion;

    public static WimapStatus fromJson(final JsonObject o) {
        WimapStatus s = new WimapStatus();

        // Any positive value means maintenance: 2 gives true, and 0 or a missing field gives
        // false.
        s.maintenance = JsonUtils.getInt(o.get("maintenance"), 0) > 0;
        // The "version" object is required; without it getAsJsonObject is called on null and
        // throws.
        JsonObject v = o.get("version").getAsJsonObject();
        // Each version falls back to 0 when its field is absent.
        s.requiredVersion = JsonUtils.getInt(v.get("required"), 0);
        s.suggestedVersion = JsonUtils.getInt(v.get("suggested"), 0);

        return s;
    }

    @Override
    public final ComparisonResult compare(final Object other) {
        return ComparisonResult.EQUAL;
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        maintenance = input.readBoolean();
        // Variable-length ints in the same order as write.
        requiredVersion = input.readInt(true); // optimized
        suggestedVersion = input.readInt(true); // optimized
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        output.writeBoolean(maintenance);
        output.writeInt(requiredVersion, true); // optimized
        output.writeInt(suggestedVersion, true); // optimized
    }
}
