/*
 * The network record the client works with, built from one of three sources: server JSON, an
 * offline entry paired with a bssid, or a stored scan. getStatus turns tested and captivePortal
 * into CERTIFIED, CAPTIVE or UNKNOWN. The record is cached through Kryo, where write and read
 * share one field order. readEntry decodes an older version-8 layout, the only one accepts admits,
 * which lacks lastConnection. compare treats two records with the same bssid as EQUAL, whatever
 * their other fields hold.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import logging.core.Logs;
import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.EntryReader;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.connection.util.FreeNetworks;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Represents a network
 */
public class WimapNetwork implements CacheableGeospatial, EntryReader {

    protected WimapNetwork() {}

    public String ssid;
    public String bssid;
    public boolean tested;
    /** Captive portal info; see {@link #getStatus()} */
    public String captivePortal;
    public float rating;
    public int ratingCount;
    /** Speed; -1 when the JSON has none */
    public int speed;
    /**
     * speedCount is set only by fromJson and is not in the Kryo layout, so a copy restored through
     * read keeps 0.
     */
    private int speedCount;
    public int connections;
    public int users;
    /**
     * Milliseconds since the epoch from Date.getTime; stays 0 when no date is known.
     */
    public long lastConnection;
    public String facebookPageId;
    public Geolocation location;
    /**
     * Private, and reached here only through toString and the Kryo layout.
     */
    private DorreraGeocode geocode;
    public WimapNetworkFoursquareBind foursquareBind;

    /**
     * Basic connection status
     */
    public enum ConnectionStatus {
        /** Tested, no captive portal */
        CERTIFIED,
        /** Tested, with captive portal */
        CAPTIVE,
        /** Not yet tested */
        UNKNOWN
    }

    public final boolean hasFoursquareBind() {
        return this.foursquareBind != null;
    }

    /**
     * An untested network is UNKNOWN whatever captivePortal holds. A tested one is CERTIFIED when
     * there is no portal or FreeNetworks.isPortalUrl accepts it.
     */
    public final ConnectionStatus getStatus() {
        if (tested) {
            // For a tested network, an empty portal gives CERTIFIED; the "has_captive" marker set
            // by fromOffline gives CAPTIVE unless FreeNetworks.isPortalUrl accepts it.
            if (TextUtils.isEmpty(captivePortal) || FreeNetworks.isPortalUrl(captivePortal)) {
                return ConnectionStatus.CERTIFIED;
            }
            return ConnectionStatus.CAPTIVE;
        }
        return ConnectionStatus.UNKNOWN;
    }

    @Override
    public final Geolocation getGeolocation() {
        return location;
    }

    @Override
    public final Cacheable.ComparisonResult compare(final Object other) {
        // other must be a WimapNetwork, and this bssid must be non-null; fromJson always sets it
        // from "mac".
        WimapNetwork otherNetwork = (WimapNetwork) other;

        if (bssid.equals(otherNetwork.bssid)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        ssid = input.readString();
        bssid = input.readString();
        tested = input.readBoolean();
        captivePortal = input.readString();
        rating = input.readFloat();
        // Kryo's variable-length form writes small non-negative values in one byte, while a
        // negative one such as speed -1 takes five bytes.
        ratingCount = input.readInt(true); // optimized
        speed = input.readInt(true); // optimized
        connections = input.readInt(true); // optimized
        users = input.readInt(true); // optimized
        lastConnection = input.readLong();
        facebookPageId = input.readString();
        // geocode and foursquareBind may be absent, so they use the OrNull pair; location uses
        // readObject and has no null marker.
        geocode = kryo.readObjectOrNull(input, DorreraGeocode.class);
        location = kryo.readObject(input, Geolocation.class);
        foursquareBind = kryo.readObjectOrNull(input, WimapNetworkFoursquareBind.class);
    }

    @Override
    public String toString() {
        return bssid + ", " + ssid + ", " + geocode;
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        // Any change to this order needs the same change in read, or cached entries decode into
        // the wrong fields.
        output.writeString(ssid);
        output.writeString(bssid);
        output.writeBoolean(tested);
        output.writeString(captivePortal);
        output.writeFloat(rating);
        output.writeInt(ratingCount, true); // optimized
        output.writeInt(speed, true); // optimized
        output.writeInt(connections, true); // optimized
        output.writeInt(users, true); // optimized
        output.writeLong(lastConnection);
        output.writeString(facebookPageId);
        kryo.writeObjectOrNull(output, geocode, DorreraGeocode.class);
        // writeObject takes no null, so location must be set before a record is cached.
        kryo.writeObject(output, location);
        kryo.writeObjectOrNull(output, foursquareBind, WimapNetworkFoursquareBind.class);
    }

    @Override
    public final void readEntry(final Kryo kryo, final Input input, final int version) {
        // Version 8 is the current layout minus lastConnection, which therefore stays 0; any other
        // version leaves the record unfilled.
        switch (version) {
            case 8:
                ssid = input.readString();
                bssid = input.readString();
                tested = input.readBoolean();
                captivePortal = input.readString();
                rating = input.readFloat();
                ratingCount = input.readInt(true); // optimized
                speed = input.readInt(true); // optimized
                connections = input.readInt(true); // optimized
                users = input.readInt(true); // optimized
                facebookPageId = input.readString();
                geocode = kryo.readObjectOrNull(input, DorreraGeocode.class);
                location = kryo.readObject(input, Geolocation.class);
                foursquareBind = kryo.readObjectOrNull(input, WimapNetworkFoursquareBind.class);
                break;
        }
    }

    @Override
    public final boolean accepts(final int version) {
        // Keeps readEntry from being called for layouts its switch does not decode.
        return version == 8;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public static WimapNetwork fromJson(final JsonObject o) {
        WimapNetwork n = new WimapNetwork();
        n.ssid = JsonUtils.getString(o.get("ssid"));
        // "mac" is required and becomes the bssid; a missing one throws, since Gson gives null for
        // it.
        n.bssid = o.get("mac").getAsString();
        // Only the value 1 counts as tested; 2 or a missing field leaves it false.
        n.tested = JsonUtils.getInt(o.get("tested"), 0) == 1;
        n.captivePortal = JsonUtils.getString(o.get("captive"));
        n.rating = JsonUtils.getFloat(o.get("rating"));
        n.ratingCount = JsonUtils.getInt(o.get("rating_count"), 0);
        // -1 is the fallback, so JSON without "speed" yields -1 rather than 0.
        n.speed = JsonUtils.getInt(o.get("speed"), -1);
        n.speedCount = JsonUtils.getInt(o.get("speed_count"), 0);
        n.connections = JsonUtils.getInt(o.get("connections"), 0);
        n.users = JsonUtils.getInt(o.get("users"), 0);
        // A missing field leaves lastConnection at 0, and so does one that fails to parse; only
        // ParseException is caught, so a non-string value still throws.
        if (o.has("last_connection")) {
            try {
                n.lastConnection = dateFormat.parse(o.get("last_connection").getAsString()).getTime();
            } catch (ParseException e) {
                Logs.e(e, "exception parsing last connection");
            }
        }
        // When present, "fb" must be an object; its page id is copied and the rest ignored.
        if (o.has("fb")) {
            n.facebookPageId = JsonUtils.getString(o.get("fb").getAsJsonObject().get("page_id"));
        }

        // coordinates are stored as [longitude, latitude]
        final JsonArray coordArray = o.get("position").getAsJsonObject().get("coordinates").getAsJsonArray();
        // Geolocation.of takes latitude first, so [12.5, 41.9] gives latitude 41.9 and longitude
        // 12.5.
        n.location = Geolocation.of(coordArray.get(1).getAsDouble(), coordArray.get(0).getAsDouble());

        n.geocode = DorreraGeocode.fromJson(n.location, JsonUtils.getJsonObject(o.get("geocode")));
        // A null object from "fsq" gives a null bind, which hasFoursquareBind reports as false.
        n.foursquareBind = WimapNetworkFoursquareBind.fromJson(JsonUtils.getJsonObject(o.get("fsq")));

        return n;
    }

    /**
     * Offline entries hold no bssid, so the caller passes it in; rating and ratingCount stay 0.
     */
    public static WimapNetwork fromOffline(final WimapOfflineNetwork offline, final String bssid) {
        WimapNetwork n = new WimapNetwork();
        n.ssid = offline.ssid;
        n.bssid = bssid;
        n.tested = true; // offline networks count as tested
        // marks a captive portal whose URL is not known
        n.captivePortal = offline.hasCaptive ? "has_captive" : null;
        n.speed = offline.speed;
        n.connections = offline.connections;
        n.users = offline.users;
        n.lastConnection = offline.lastConnection;
        n.location = offline.location;
        // A bind is made only when an id exists; its name may still be null.
        if (offline.foursquareId != null) {
            n.foursquareBind = new WimapNetworkFoursquareBind(offline.foursquareId, offline.foursquareName);
        }
        return n;
    }

    /**
     * A network seen in a stored scan is untested and carries no stats, so speed is -1 like a
     * JSON entry without one. The Facebook page comes from the stored details, when there are any.
     */
    public static WimapNetwork fromStored(final WimapStoredNetwork stored) {
        WimapNetwork n = new WimapNetwork();
        n.ssid = stored.name;
        // tested stays false, so getStatus reports UNKNOWN for every stored network.
        n.bssid = stored.bssid;
        n.speed = -1;
        n.location = stored.location;
        if (stored.details != null) {
            n.facebookPageId = stored.details.facebookId;
        }
        return n;
    }
}
