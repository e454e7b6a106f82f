/*
 * Holds a reverse-geocoded address (street, city, county, state, country) tied to the Geolocation
 * it was resolved for. fromJson builds it from a JSON object, and Kryo read/write persist it.
 * Cache identity comes only from the geolocation: compare hands off to Geolocation.compare, so two
 * records at equal positions match whatever their address text. read must consume fields in
 * exactly the order write emits them.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;

public class DorreraGeocode implements CacheableGeospatial {

    /**
     * Key used by compare and getGeolocation; fromJson never leaves it null.
     */
    public Geolocation geolocation;

    public String country;
    public String county;
    public String city;
    private String state;
    private String street;

    /**
     * A null geolocation throws NullPointerException at once, while a null obj yields null rather
     * than an empty record. Each address field is read through JsonUtils.getString instead of
     * direct accessors.
     */
    public static DorreraGeocode fromJson(Geolocation geolocation, JsonObject obj) {
        if (geolocation == null) throw new NullPointerException();
        if (obj == null) return null;

        DorreraGeocode g = new DorreraGeocode();
        g.street = me.dorrera.util.JsonUtils.getString(obj.get("street"));
        g.city = me.dorrera.util.JsonUtils.getString(obj.get("city"));
        g.state = me.dorrera.util.JsonUtils.getString(obj.get("state"));
        g.county = me.dorrera.util.JsonUtils.getString(obj.get("county"));
        g.country = me.dorrera.util.JsonUtils.getString(obj.get("country"));

        g.geolocation = geolocation;
        return g;
    }

    @Override
    public final ComparisonResult compare(Object what) {
        // The cast throws ClassCastException for any other type. The result is whatever
        // Geolocation.compare returns, including any ordering values.
        DorreraGeocode g = (DorreraGeocode) what;
        return geolocation.compare(g.geolocation);
    }

    @Override
    public final Geolocation getGeolocation() {
        return geolocation;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // The order here (geolocation, country, state, county, city, street) must match write;
        // reordering would shift strings into the wrong fields of cached data.
        geolocation = kryo.readObject(input, Geolocation.class);
        country = input.readString();
        state = input.readString();
        county = input.readString();
        city = input.readString();
        street = input.readString();
    }

    @Override
    public String toString() {
        // Example: street "Main St", city "Springfield", empty county, state "IL" gives "Main St,
        // Springfield, IL". With only a street it gives "Main St, " with the separator left on. At
        // most one of county, state or country is shown, in that priority.
        StringBuilder buf = new StringBuilder();
        if (!TextUtils.isEmpty(street)) buf.append(street).append(", ");
        if (!TextUtils.isEmpty(city)) buf.append(city).append(", ");
        if (!TextUtils.isEmpty(county)) {
            buf.append(county);
        } else if (!TextUtils.isEmpty(state)) {
            buf.append(state);
        } else if (!TextUtils.isEmpty(country)) {
            buf.append(country);
        }
        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, geolocation);
        output.writeString(country);
        output.writeString(state);
        output.writeString(county);
        output.writeString(city);
        output.writeString(street);
    }
}
