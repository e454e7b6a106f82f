/*
 * Parses a coverage answer from Gson JSON into a coordinate pair and a covered flag, and persists
 * it through Kryo as a Cacheable. Entries are told apart by their coordinate alone.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class CitymapperCoverage implements Cacheable {
    public Geolocation coord;
    public boolean covered;
    protected CitymapperCoverage() {}

    public static CitymapperCoverage fromJson(JsonObject obj) {
        final CitymapperCoverage citymapper = new CitymapperCoverage();
        final JsonArray coords = obj.get("coord").getAsJsonArray();
        // The "coord" array must hold at least two numbers; elements 0 and 1 are passed to
        // Geolocation.of in that order.
        citymapper.coord = Geolocation.of(coords.get(0).getAsDouble(), coords.get(1).getAsDouble());
        // A missing covered value yields false.
        citymapper.covered = JsonUtils.getBoolean(obj.get("covered"), false);
        return citymapper;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        // Identity rests on the coordinate alone; the covered flag is ignored here.
        final CitymapperCoverage coverage = (CitymapperCoverage) value;
        return coord.compare(coverage.coord);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Fields are read in the same order write emits them: coordinate, then flag.
        coord = kryo.readObject(input, Geolocation.class);
        covered = input.readBoolean();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, coord);
        output.writeBoolean(covered);
    }
}
