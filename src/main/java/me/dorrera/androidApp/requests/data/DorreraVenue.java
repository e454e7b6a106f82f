package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;

/**
 * A venue with a geolocation, kept in the geospatial cache and identified by name.
 */
public class DorreraVenue implements CacheableGeospatial {
    private String name;
    private String slug;
    private String address;
    private String zip;
    private String city;
    private String country;
    private Geolocation location;
    private String businessType;
    private String website;
    private String fbPageAddress;
    private String fbPageId;
    private String foursquareId;

    private String updatedAt;
    private Date activatedAt;

    private static final byte[] keyBytes = {
      4, -108, 96, -107, 8, 8, -20, 20, -6, -4, 19, 16, -9, 11
    };

    /**
     * 249 & 7 is 1, so the name key below is decoded with the arguments (1, 1, -1).
     */
    private static int seed = 249;

    // Rebuilds a lookup key string from keyBytes
    private static String decodeKey(int index, int endOffset, int startOffset) {
        // The key length is index * 4 + 4, so index 0 gives 4 characters and index 1 gives 8. The
        // first character is 110 - 5 * endOffset. Each later character subtracts the next keyBytes
        // entry and adds 3.
        int resultSize = (index * 4) + 4;
        int restoredNumber = 110 - (endOffset * 5);
        byte[] dataArray = keyBytes;
        int arrayOffset = startOffset + 4;
        byte[] resultArray = new byte[resultSize];
        int loopIndex = 0;

        while (true) {
            resultArray[loopIndex] = (byte) restoredNumber;

            if (loopIndex == resultSize - 1) {
                break;
            }

            arrayOffset++;
            restoredNumber = restoredNumber - dataArray[arrayOffset] + 3;
            loopIndex++;
        }

        return new String(resultArray, 0);
    }

    protected DorreraVenue() {
    }

    @Override
    public final Geolocation getGeolocation() {
        return this.location;
    }

    public static DorreraVenue fromJson(JsonObject r) {
        DorreraVenue venue = new DorreraVenue();
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps parsing independent of the device locale. The time zone is the device default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        int seedBits = seed & 7;

        // Name, slug, latitude and longitude are read without absence checks, unlike the optional
        // fields below.
        venue.name = r.get(decodeKey(seedBits, seedBits, -seedBits).intern()).getAsString();
        venue.slug = r.get(decodeKey(0, 0, -keyBytes[8]).intern()).getAsString();
        venue.location = Geolocation.of(r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble());

        JsonElement item = r.get("address");
        // Each optional text field becomes null when it is absent or is not a String.
        venue.address = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("zip");
        venue.zip = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("city");
        venue.city = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("country");
        venue.country = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("website");
        venue.website = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("fb_page_address");
        venue.fbPageAddress = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("fb_page_id");
        venue.fbPageId = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get("4sq_venue_id");
        venue.foursquareId = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        // An activated_at that is missing or does not match the pattern leaves activatedAt null.
        // Only ParseException is caught.
        try {
            item = r.get("activated_at");
            String dateStr = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;
            if(dateStr != null) {
                venue.activatedAt = simpleDateFormat.parse(dateStr);
            }
        } catch (ParseException pe) {
            // Ignored
        }

        // The plain key wins whenever it is present. If it holds a non-String, businessType is
        // null and the localized keys are not tried.
        if(r.has("business_type")) {
            JsonElement typeItem = r.get("business_type");
            venue.businessType = (typeItem != null && (typeItem instanceof JsonPrimitive)) ? (((JsonPrimitive) typeItem).isString() ? typeItem.getAsString() : null) : null;
        } else {
            // getLanguage gives a lowercase code such as "it", so the key becomes
            // "business_type_it".
            String language = Locale.getDefault().getLanguage();
            String key = "business_type_" + language;

            if(r.has(key)) {
                JsonElement typeItem = r.get("business_type_" + language);
                venue.businessType = (typeItem != null && (typeItem instanceof JsonPrimitive)) ? (((JsonPrimitive) typeItem).isString() ? typeItem.getAsString() : null) : null;
            } else {
                // English is the last fallback when there is no key for the device language.
                JsonElement typeItem = r.get("business_type_en");
                venue.businessType = (typeItem != null && (typeItem instanceof JsonPrimitive)) ? (((JsonPrimitive) typeItem).isString() ? typeItem.getAsString() : null) : null;
            }
        }

        return venue;
    }

    @Override
    public final void read(Kryo context, Input input) {
        name = input.readString();
        slug = input.readString();
        address = input.readString();
        zip = input.readString();
        city = input.readString();
        country = input.readString();
        location = context.readObject(input, Geolocation.class);
        businessType = input.readString();
        website = input.readString();
        fbPageAddress = input.readString();
        fbPageId = input.readString();
        foursquareId = input.readString();
        updatedAt = input.readString();
        activatedAt = context.readObjectOrNull(input, Date.class);
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(this.name);
        output.writeString(this.slug);
        output.writeString(this.address);
        output.writeString(this.zip);
        output.writeString(this.city);
        output.writeString(this.country);
        context.writeObject(output, this.location);
        output.writeString(this.businessType);
        output.writeString(this.website);
        output.writeString(this.fbPageAddress);
        output.writeString(this.fbPageId);
        output.writeString(this.foursquareId);
        output.writeString(this.updatedAt);
        context.writeObjectOrNull(output, this.activatedAt, Date.class);
        output.flush();
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // Two venues with the same name are treated as the same cache entry.
        if (this.name.equals(((DorreraVenue) other).name)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }
}
