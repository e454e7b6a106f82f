package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Searches 500px for landscape and city photos taken within 5 km of a location. Requests compare
 * as their locations do.
 */
public class Api500pxPhotosSearch extends Request implements Cacheable {

    private Geolocation location;

    protected Api500pxPhotosSearch() {
        // no-arg for Kryo
    }

    public Api500pxPhotosSearch(Geolocation location) {
        this.location = location;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return location.compare(((Api500pxPhotosSearch) other).location);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        location = kryo.readObject(input, Geolocation.class);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, location);
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(6);
        params.putString("geo", String.format(Locale.US, "%f,%f,5km", location.latitude, location.longitude));
        params.putString("only", "Landscapes,City and Architecture");
        params.putString("sort", "highest_rating");
        params.putInt("image_size", 4);
        params.putInt("rpp", 20);
        params.putString("consumer_key", "YOUR_500PX_CONSUMER_KEY");

        List<Image500px> photos = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://api.500px.com/v1/photos/search")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during 500px search processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                photos = new ArrayList<>();
                for (JsonElement photo : response.get("photos").getAsJsonArray()) {
                    photos.add(Image500px.fromJson(photo.getAsJsonObject()));
                }
            } catch (Exception e) {
                Logger.e(e, "error reading 500px search response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(photos, success);
    }
}
