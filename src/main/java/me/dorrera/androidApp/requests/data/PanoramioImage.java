/*
 * Models one photo from a JSON photos list, with its id, texts, links and coordinates, and saves
 * it with Kryo. compare treats two images as the same when their imageId values match, whatever
 * the other fields hold. read and write handle location by calling Geolocation's own read and
 * write inline, so those two calls must stay paired.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class PanoramioImage implements Cacheable {
    public int imageId;
    public String title;
    public String owner;
    private String key;
    public String thumbnailUrl;
    public String photoUrl;
    private Geolocation location;


    protected PanoramioImage() {}

    /**
     * Reads one entry of the "photos" array: photo_id, photo_title, owner_name, owner_url (kept in
     * key), photo_file_url, photo_url, latitude and longitude. Missing texts read as null, missing
     * numbers as 0.
     */
    public static PanoramioImage fromJson(JsonObject obj) {
        final PanoramioImage image = new PanoramioImage();
        image.imageId = JsonUtils.getInt(obj.get("photo_id"), 0);
        image.title = JsonUtils.getString(obj.get("photo_title"));
        image.owner = JsonUtils.getString(obj.get("owner_name"));
        image.key = JsonUtils.getString(obj.get("owner_url"));
        image.thumbnailUrl = JsonUtils.getString(obj.get("photo_file_url"));
        image.photoUrl = JsonUtils.getString(obj.get("photo_url"));
        image.location = Geolocation.of(JsonUtils.getDouble(obj.get("latitude")), JsonUtils.getDouble(obj.get("longitude")));
        return image;
    }

    @Override public final ComparisonResult compare(Object other) {
        // Images whose photo_id was missing both get 0 here, so they compare EQUAL.
        return imageId == ((PanoramioImage) other).imageId
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // imageId is a fixed four-byte int, and the strings follow in the same order as in write.
        imageId = input.readInt();
        title = input.readString();
        owner = input.readString();
        key = input.readString();
        thumbnailUrl = input.readString();
        photoUrl = input.readString();
        // A fresh Geolocation is filled in place, reading exactly the bytes that location.write
        // produced.
        location = new Geolocation();
        location.read(kryo, input);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeInt(imageId);
        output.writeString(title);
        output.writeString(owner);
        output.writeString(key);
        output.writeString(thumbnailUrl);
        output.writeString(photoUrl);
        location.write(kryo, output);
    }
}
