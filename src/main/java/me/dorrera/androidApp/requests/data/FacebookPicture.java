/*
 * Parses a picture lookup response with Gson into an image URL and a silhouette flag, keyed by a
 * picture id the caller supplies, and stores the result through Kryo.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class FacebookPicture implements Cacheable {
    private String pictureId;
    public boolean silhouette;
    public String url;

    protected FacebookPicture() {}

    public static FacebookPicture parse(String pictureId, String responseStr) {
        final FacebookPicture picture = new FacebookPicture();
        // The id comes from the caller, not from the response, and it is the only field compare
        // uses.
        picture.pictureId = pictureId;
        final JsonObject response = new Gson().fromJson(responseStr, JsonObject.class);
        // The response must contain a "data" object with a "url" string, or the Gson access
        // throws; a missing "is_silhouette" becomes false.
        final JsonObject data = response.get("data").getAsJsonObject();
        picture.url = data.get("url").getAsString();
        picture.silhouette = JsonUtils.getBoolean(data.get("is_silhouette"), false);
        return picture;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final FacebookPicture picture = (FacebookPicture) value;
        return pictureId.equals(picture.pictureId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Read order matches write: id, url, then the silhouette flag.
        pictureId = input.readString();
        url = input.readString();
        silhouette = input.readBoolean();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(pictureId);
        output.writeString(url);
        output.writeBoolean(silhouette);
    }
}
