/*
 * Turns a venue object from Gson JSON into a FoursquareVenue with nested contact, location,
 * category, stats and photo objects, and writes and reads that whole tree with Kryo for the cache.
 * fromJson fills every nested object. read rebuilds them in the exact order write emits them, then
 * recomputes primaryCategory, which is never written itself. Venues are matched by id alone. The
 * nested classes are KryoSerializable holders whose read and write must stay in step field by
 * field.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Class that represents Foursquare Venue info
 */
public class FoursquareVenue implements Cacheable {
    public String id;
    public String name;
    public FoursquareVenueLocation location;
    /**
     * Points into categories rather than being stored separately; it stays null when no category
     * is flagged primary.
     */
    public FoursquareVenueCategory primaryCategory;
    public FoursquareVenueStats stats;
    /**
     * Holds only public photos taken from groups of type venue.
     */
    public List<FoursquarePhoto> photos;
    public FoursquareVenueContact contact;
    private String description;
    private String url;
    private List<FoursquareVenueCategory> categories;

    /**
     * Instances come from fromJson or from Kryo, which creates them through this no-argument
     * constructor.
     */
    protected FoursquareVenue() {}

    public static FoursquareVenue fromJson(JsonObject venueJson) {
        final FoursquareVenue venue = new FoursquareVenue();
        // id, name, location, categories and stats are required; if one is missing, the Gson
        // access throws instead of leaving a gap.
        venue.id = venueJson.get("id").getAsString();
        venue.name = venueJson.get("name").getAsString();

        // A contact object is always attached, even when the JSON has none, so callers can read
        // contact.phone without checking contact for null; its fields then stay null.
        final FoursquareVenueContact contact = new FoursquareVenueContact();
        final JsonObject contactJson = JsonUtils.getJsonObject(venueJson.get("contact"));
        if (contactJson != null) {
            contact.twitter = JsonUtils.getString(contactJson.get("twitter"));
            contact.phone = JsonUtils.getString(contactJson.get("phone"));
        }
        venue.contact = contact;

        final FoursquareVenueLocation loc = new FoursquareVenueLocation();
        final JsonObject locJson = venueJson.get("location").getAsJsonObject();
        loc.address = JsonUtils.getString(locJson.get("address"));
        loc.city = JsonUtils.getString(locJson.get("city"));
        loc.state = JsonUtils.getString(locJson.get("state"));
        loc.country = JsonUtils.getString(locJson.get("country"));
        loc.countryCode = JsonUtils.getString(locJson.get("cc"));
        // isFuzzed defaults to false when absent.
        loc.fuzzed = JsonUtils.getBoolean(locJson.get("isFuzzed"), false);
        loc.lat = JsonUtils.getDouble(locJson.get("lat"));
        loc.lng = JsonUtils.getDouble(locJson.get("lng"));
        venue.location = loc;

        final JsonArray categoriesJson = venueJson.get("categories").getAsJsonArray();
        // Presized to the JSON array length, because every element becomes one category.
        venue.categories = new ArrayList<>(categoriesJson.size());
        for (JsonElement categoryJsonE : categoriesJson) {
            JsonObject categoryJson = categoryJsonE.getAsJsonObject();
            FoursquareVenueCategory category = new FoursquareVenueCategory();
            category.id = categoryJson.get("id").getAsString();
            category.name = categoryJson.get("name").getAsString();
            JsonObject iconJson = categoryJson.get("icon").getAsJsonObject();
            category.iconPrefix = iconJson.get("prefix").getAsString();
            category.iconSuffix = iconJson.get("suffix").getAsString();
            category.primary = JsonUtils.getBoolean(categoryJson.get("primary"), false);
            venue.categories.add(category);
            // If several categories are flagged primary, each one overwrites the last, so the last
            // in the array wins; read keeps the same rule by scanning backwards.
            if (category.primary) {
                venue.primaryCategory = category;
            }
        }

        final FoursquareVenueStats stats = new FoursquareVenueStats();
        final JsonObject statsJson = venueJson.get("stats").getAsJsonObject();
        stats.checkinsCount = statsJson.get("checkinsCount").getAsInt();
        stats.usersCount = statsJson.get("usersCount").getAsInt();
        stats.tipCount = statsJson.get("tipCount").getAsInt();
        venue.stats = stats;

        // Always a list, empty when there is no photos object or no public venue photo.
        venue.photos = new ArrayList<>();
        final JsonObject photosJson = JsonUtils.getJsonObject(venueJson.get("photos"));
        if (photosJson != null) {
            final JsonArray photoGroupsJson = photosJson.get("groups").getAsJsonArray();
            for (JsonElement photoGroupJsonE : photoGroupsJson) {
                final JsonObject photoGroupJson = photoGroupJsonE.getAsJsonObject();
                // Only groups whose type is venue are used; every other group is skipped whole.
                if ("venue".equals(photoGroupJson.get("type").getAsString())) {
                    final JsonArray photoJsons = photoGroupJson.get("items").getAsJsonArray();
                    for (JsonElement photoJsonE : photoJsons) {
                        final JsonObject photoJson = photoJsonE.getAsJsonObject();
                        final FoursquarePhoto photo = new FoursquarePhoto();
                        photo.prefix = photoJson.get("prefix").getAsString();
                        photo.suffix = photoJson.get("suffix").getAsString();
                        photo.width = photoJson.get("width").getAsInt();
                        photo.height = photoJson.get("height").getAsInt();
                        // Photos whose visibility is anything but public are parsed and then
                        // dropped, so every kept photo has isPublic true.
                        photo.isPublic = "public".equals(photoJson.get("visibility").getAsString());
                        if (photo.isPublic) {
                            venue.photos.add(photo);
                        }
                    }
                }
            }
        }
        // description and url are optional and may be null.
        venue.description = JsonUtils.getString(venueJson.get("description"));
        venue.url = JsonUtils.getString(venueJson.get("url"));
        return venue;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final FoursquareVenue venue = (FoursquareVenue) value;
        // Equality rests on id only; a change of name or stats does not make a venue DIFFERENT.
        return id.equals(venue.id) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        id = input.readString();
        name = input.readString();
        contact = kryo.readObject(input, FoursquareVenueContact.class);
        location = kryo.readObject(input, FoursquareVenueLocation.class);
        // Each list goes through a CollectionSerializer bound to its element class and a
        // KryoSerializableSerializer. write must use the same setup, or the bytes will not line
        // up.
        categories = kryo.readObject(input, ArrayList.class, new CollectionSerializer(FoursquareVenueCategory.class,
                new DefaultSerializers.KryoSerializableSerializer()));
        stats = kryo.readObject(input, FoursquareVenueStats.class);
        description = input.readString();
        url = input.readString();
        photos = kryo.readObject(input, ArrayList.class, new CollectionSerializer(FoursquarePhoto.class,
                new DefaultSerializers.KryoSerializableSerializer()));
        // primaryCategory is not stored, so it is rebuilt here. Scanning from the end picks the
        // last primary category, as fromJson does. For example, flags [false, true, true] select
        // index 2.
        for (int i = categories.size() - 1; i >= 0; i--) {
            final FoursquareVenueCategory category = categories.get(i);
            if (category.primary) {
                primaryCategory = category;
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Returns the venue name only.
        return name;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // Write order must match read exactly: id, name, contact, location, categories, stats,
        // description, url, photos.
        output.writeString(id);
        output.writeString(name);
        kryo.writeObject(output, contact);
        kryo.writeObject(output, location);
        kryo.writeObject(output, categories, new CollectionSerializer(FoursquareVenueCategory.class,
                new DefaultSerializers.KryoSerializableSerializer()));
        kryo.writeObject(output, stats);
        output.writeString(description);
        output.writeString(url);
        kryo.writeObject(output, photos, new CollectionSerializer(FoursquarePhoto.class,
                new DefaultSerializers.KryoSerializableSerializer()));
    }

    /**
     * A photo is stored as a URL prefix and suffix plus its full size; buildUrl joins them around
     * a size segment.
     */
    public static class FoursquarePhoto implements KryoSerializable {
        private String prefix;
        private String suffix;
        private int width;
        private int height;
        boolean isPublic;

        protected FoursquarePhoto() {}

        public final String buildUrl(int maxWidth, int maxHeight) {
            // A requested size larger than the photo is clamped to the photo's real size. For
            // example, an 800x600 photo with buildUrl(1000, 300) gives prefix + "800x300" +
            // suffix.
            if (maxWidth >= width) {
                maxWidth = width;
            }
            if (maxHeight >= height) {
                maxHeight = height;
            }
            // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%s%dx%d%s", prefix, maxWidth, maxHeight, suffix);
        }

        @Override
        public void read(Kryo kryo, Input input) {
            prefix = input.readString();
            suffix = input.readString();
            width = input.readInt();
            height = input.readInt();
            isPublic = input.readBoolean();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(prefix);
            output.writeString(suffix);
            output.writeInt(width);
            output.writeInt(height);
            output.writeBoolean(isPublic);
        }
    }

    /**
     * Categories are equal when their ids match, and hashCode uses the same id, so sets and maps
     * agree with equals.
     */
    public static class FoursquareVenueCategory implements KryoSerializable {
        public String id;
        public String name;
        private String iconPrefix;
        private String iconSuffix;
        boolean primary;

        protected FoursquareVenueCategory() {}

        public final String sizedIconUrl(int size) {
            // For example, size 64 gives iconPrefix + "64" + iconSuffix, with no separator added.
            return iconPrefix + size + iconSuffix;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof FoursquareVenueCategory && id.equals(((FoursquareVenueCategory) other).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public void read(Kryo kryo, Input input) {
            id = input.readString();
            name = input.readString();
            iconPrefix = input.readString();
            iconSuffix = input.readString();
            primary = input.readBoolean();
        }

        @Override
        public String toString() {
            return id + ", " + name;
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(id);
            output.writeString(name);
            output.writeString(iconPrefix);
            output.writeString(iconSuffix);
            output.writeBoolean(primary);
        }
    }

    public static class FoursquareVenueStats implements KryoSerializable {
        public int checkinsCount;
        private int usersCount;
        private int tipCount;

        protected FoursquareVenueStats() {}

        @Override
        public void read(Kryo kryo, Input input) {
            // Counts are variable-length ints optimized for non-negative values, so small counts
            // take fewer bytes; read and write must both pass true.
            checkinsCount = input.readInt(true);
            usersCount = input.readInt(true);
            tipCount = input.readInt(true);
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeInt(checkinsCount, true);
            output.writeInt(usersCount, true);
            output.writeInt(tipCount, true);
        }
    }

    public static class FoursquareVenueLocation implements KryoSerializable {
        private String address;
        private String city;
        private String state;
        private String country;
        private String countryCode;
        private boolean fuzzed;
        public double lat;
        public double lng;

        protected FoursquareVenueLocation() {}

        @Override
        public void read(Kryo kryo, Input input) {
            address = input.readString();
            city = input.readString();
            state = input.readString();
            country = input.readString();
            countryCode = input.readString();
            fuzzed = input.readBoolean();
            lat = input.readDouble();
            lng = input.readDouble();
        }

        @Override
        public String toString() {
            // Joins address and city with ", " only when both are non-empty, e.g. "A, B". When one
            // is empty the other stands alone; when both are empty the result is an empty string.
            final boolean showAddress = !TextUtils.isEmpty(address);
            final boolean showCity = !TextUtils.isEmpty(city);
            final StringBuilder builder = new StringBuilder();
            if (showAddress) {
                builder.append(address);
            }
            if (showAddress && showCity) {
                builder.append(", ");
            }
            if (showCity) {
                builder.append(city);
            }
            return builder.toString();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(address);
            output.writeString(city);
            output.writeString(state);
            output.writeString(country);
            output.writeString(countryCode);
            output.writeBoolean(fuzzed);
            output.writeDouble(lat);
            output.writeDouble(lng);
        }
    }

    /**
     * Both fields stay null when the venue JSON has no contact object.
     */
    public static class FoursquareVenueContact implements KryoSerializable {
        private String twitter;
        public String phone;

        protected FoursquareVenueContact() {}

        @Override
        public void read(Kryo kryo, Input input) {
            twitter = input.readString();
            phone = input.readString();
        }

        @Override
        public void write(Kryo kryo, Output output) {
            output.writeString(twitter);
            output.writeString(phone);
        }
    }
}
