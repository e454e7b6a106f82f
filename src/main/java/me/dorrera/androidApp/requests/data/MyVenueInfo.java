/*
 * Describes a venue in detail, including its address, links, map flag and list of routers, parsed
 * from JSON and stored with Kryo. fromJson fills the venue fields and then builds one MyRouter per
 * element of the routers array. ConnectionStatus turns a router's textual status into an enum, and
 * the enum's numeric code is what gets stored. read and write mirror each other field by field,
 * nesting Geolocation through Kryo and the routers through a CollectionSerializer, so any new
 * field must go at the same position in both.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class MyVenueInfo implements Cacheable {
    protected String venueId;
    protected String name;
    protected String address;
    protected int businessType;
    protected String zip;
    protected String city;
    protected String country;
    protected Geolocation location;
    protected String website;
    protected String facebookPageAddress;
    protected String facebookPageId;
    protected String foursquareVenueId;
    protected String activatedAt;
    protected boolean displayOnMap;
    protected List<MyRouter> routers;

    public static MyVenueInfo fromJson(JsonObject o) {
        MyVenueInfo r = new MyVenueInfo();
        // id_venue and routers are read directly, so they must be present. The other fields go
        // through JsonUtils, with 0 as the fallback for business_type.
        r.venueId = o.get("id_venue").getAsString();
        r.name = JsonUtils.getString(o.get("name"));
        r.address = JsonUtils.getString(o.get("address"));
        r.businessType = JsonUtils.getInt(o.get("business_type"), 0);
        r.zip = JsonUtils.getString(o.get("zip"));
        r.city = JsonUtils.getString(o.get("city"));
        r.country = JsonUtils.getString(o.get("country"));
        r.location = Geolocation.of(JsonUtils.getDouble(o.get("latitude")), JsonUtils.getDouble(o.get("longitude")));
        r.website = JsonUtils.getString(o.get("website"));
        r.facebookPageAddress = JsonUtils.getString(o.get("fb_page_address"));
        r.facebookPageId = JsonUtils.getString(o.get("fb_page_id"));
        r.foursquareVenueId = JsonUtils.getString(o.get("fsq_venue_id"));
        r.activatedAt = JsonUtils.getString(o.get("activated_at"));
        // The flag is true only when the value reads as the exact string 1. "1".equals also gives
        // false for null.
        r.displayOnMap = "1".equals(JsonUtils.getString(o.get("display_on_map")));
        JsonArray routers = o.get("routers").getAsJsonArray();
        r.routers = new ArrayList<>(routers.size());
        for (JsonElement router : routers) {
            r.routers.add(MyRouter.fromJson(router.getAsJsonObject()));
        }
        return r;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public final List<MyRouter> getRouters() {
        return routers;
    }

    @Override public final ComparisonResult compare(Object other) {
        return this.venueId.equals(((MyVenueInfo) other).venueId)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        venueId = input.readString();
        name = input.readString();
        address = input.readString();
        // businessType is a fixed four-byte int here, unlike the variable-length counts in the
        // stats classes. write uses the same form.
        businessType = input.readInt();
        zip = input.readString();
        city = input.readString();
        country = input.readString();
        // Kryo reads Geolocation with the serializer it holds for that class. writeObject accepts
        // no null, so location must be set before write.
        location = kryo.readObject(input, Geolocation.class);
        website = input.readString();
        facebookPageAddress = input.readString();
        facebookPageId = input.readString();
        foursquareVenueId = input.readString();
        activatedAt = input.readString();
        displayOnMap = input.readBoolean();
        routers = kryo.readObject(input, ArrayList.class, new CollectionSerializer(MyRouter.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(venueId);
        output.writeString(name);
        output.writeString(address);
        output.writeInt(businessType);
        output.writeString(zip);
        output.writeString(city);
        output.writeString(country);
        kryo.writeObject(output, location);
        output.writeString(website);
        output.writeString(facebookPageAddress);
        output.writeString(facebookPageId);
        output.writeString(foursquareVenueId);
        output.writeString(activatedAt);
        output.writeBoolean(displayOnMap);
        kryo.writeObject(output, routers, new CollectionSerializer(MyRouter.class, new DefaultSerializers.KryoSerializableSerializer(), false));
    }

    public enum ConnectionStatus {
        /**
         * These codes are what write stores, so renumbering them changes how saved routers read
         * back.
         */
        ONLINE(0),
        OFFLINE(1),
        UNKNOWN(2);

        public final int code;

        ConnectionStatus(int code) {
            this.code = code;
        }

        /**
         * Any code other than 0 or 1 maps to UNKNOWN, including 2.
         */
        public static ConnectionStatus fromCode(int code) {
            switch (code) {
                case 0:
                    return ONLINE;
                case 1:
                    return OFFLINE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Matching ignores case. Null or any other text gives UNKNOWN, because equalsIgnoreCase
         * returns false for null.
         */
        public static ConnectionStatus fromString(String code) {
            return "online".equalsIgnoreCase(code)
                    ? ONLINE
                    : "offline".equalsIgnoreCase(code)
                    ? OFFLINE
                    : UNKNOWN;
        }
    }

    public static class MyRouter implements KryoSerializable {
        public String ssid;
        private String mac;
        private int radioChannel;
        private String wpa;
        public ConnectionStatus status;
        public long lastSeenMillis;

        /**
         * ssid, mac and status are required members, and so is last_seen unless the status is
         * UNKNOWN. A missing radio_channel takes the fallback 1.
         */
        public static MyRouter fromJson(JsonObject o) {
            MyRouter r = new MyRouter();
            // The format works in the default time zone, so the parsed instant treats last_seen as
            // local wall-clock time.
            SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            r.ssid = o.get("ssid").getAsString();
            r.mac = o.get("mac").getAsString();
            r.radioChannel = JsonUtils.getInt(o.get("radio_channel"), 1);
            r.wpa = JsonUtils.getString(o.get("wpa"));
            r.status = ConnectionStatus.fromString(o.get("status").getAsString());
            try {
                // Example: with a raw offset of +1 h and DST savings of 1 h, 3,600,000 ms are
                // added to the parsed instant outside DST and 7,200,000 ms during it.
                TimeZone tz = TimeZone.getDefault();
                // last seen time shifted by the local zone offset; -1 when the status is unknown
                r.lastSeenMillis = r.status != ConnectionStatus.UNKNOWN
                        ? dateTime.parse(o.get("last_seen").getAsString()).getTime()
                        : -1;
                // For UNKNOWN status the value stays -1, no offset is added, and last_seen is
                // never read.
                if (r.status != ConnectionStatus.UNKNOWN) {
                    r.lastSeenMillis += tz.getOffset(r.lastSeenMillis);
                }
            } catch (ParseException e) {
                // Only ParseException is caught. In that case lastSeenMillis keeps 0, because the
                // assignment never ran, and the router is still returned.
                Logger.e(e, "parse error while reading status date %s", o.get("status").getAsString());
            }
            return r;
        }

        @Override
        public void read(Kryo kryo, Input input) {
            ssid = input.readString();
            mac = input.readString();
            radioChannel = input.readInt();
            wpa = input.readString();
            // status travels as its variable-length code and comes back through fromCode.
            // radioChannel and lastSeenMillis are fixed-width, matching write.
            status = ConnectionStatus.fromCode(input.readInt(true));
            lastSeenMillis = input.readLong();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(ssid);
            output.writeString(mac);
            output.writeInt(radioChannel);
            output.writeString(wpa);
            output.writeInt(status.code, true);
            output.writeLong(lastSeenMillis);
        }
    }
}
