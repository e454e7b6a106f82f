/*
 * Describes a named place (id, name, first-level admin name, country code, coordinates,
 * population) parsed from a JSON object and cached through Kryo. Identity is the string id alone,
 * so compare treats two entries as equal when ids match even if other fields differ. read and
 * write share one field order and encoding.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class DorreraPartialGeocode implements Cacheable {

    protected String geonameId;
    protected String name;
    protected String adminName;
    protected String countryCode;
    protected double latitude;
    protected double longitude;
    protected int population;

    /**
     * Every key is read with get(...).getAs*, so a missing key throws NullPointerException. The id
     * arrives as a JSON number and is stored as its decimal string, e.g. 2643743 becomes
     * "2643743". The admin name comes from key "adminName1".
     */
    public static DorreraPartialGeocode fromJson(JsonObject obj) {
        DorreraPartialGeocode g = new DorreraPartialGeocode();
        g.geonameId = String.valueOf(obj.get("geonameId").getAsInt());
        g.name = obj.get("name").getAsString();
        g.adminName = obj.get("adminName1").getAsString();
        g.countryCode = obj.get("countryCode").getAsString();
        g.latitude = obj.get("lat").getAsDouble();
        g.longitude = obj.get("lng").getAsDouble();
        g.population = obj.get("population").getAsInt();
        return g;
    }

    public final String getGeonameId() {
        return geonameId;
    }

    @Override
    public final ComparisonResult compare(Object what) {
        DorreraPartialGeocode g = (DorreraPartialGeocode) what;
        // Returns only EQUAL or DIFFERENT, never an ordering.
        return geonameId.equals(g.geonameId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    public final String getName() {
        return name;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final int getPopulation() {
        return population;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        geonameId = input.readString();
        name = input.readString();
        adminName = input.readString();
        countryCode = input.readString();
        latitude = input.readDouble();
        longitude = input.readDouble();
        // Population uses Kryo's variable-length positive int encoding, matching
        // writeInt(population, true); the two must change together.
        population = input.readInt(true);
    }

    @Override
    public String toString() {
        // Example: name "Paris", admin "Ile-de-France", code "FR" gives "Paris, Ile-de-France,
        // FR". Empty parts and their comma are dropped, but a null name prints as "null".
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        if (!TextUtils.isEmpty(adminName)) buf.append(", ").append(adminName);
        if (!TextUtils.isEmpty(countryCode)) buf.append(", ").append(countryCode);
        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(geonameId);
        output.writeString(name);
        output.writeString(adminName);
        output.writeString(countryCode);
        output.writeDouble(latitude);
        output.writeDouble(longitude);
        output.writeInt(population, true);
    }
}
