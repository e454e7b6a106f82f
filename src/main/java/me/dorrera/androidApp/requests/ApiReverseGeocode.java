package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Turns a location into its street, city, county, state and country with the service's own
 * geocoder. Requests compare as their locations do.
 */
public class ApiReverseGeocode extends Request implements Cacheable {

    private Geolocation location;

    protected ApiReverseGeocode() {
        // no-arg for Kryo
    }

    public ApiReverseGeocode(Geolocation location) {
        this.location = location;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return location.compare(((ApiReverseGeocode) other).location);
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
        DorreraGeocode geocode = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/geocode/reverse", "https://api.hotspots.example/v1");
        Bundle params = new Bundle(2);
        params.putString("ll", String.format(Locale.US, "%f,%f", location.latitude, location.longitude));
        params.putString("lang", Locale.getDefault().getLanguage());

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during reverse geocode processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    // A missing "response" gives a null geocode with a successful result.
                    geocode = DorreraGeocode.fromJson(location, JsonUtils.getJsonObject(response.get("response")));
                } else {
                    Logger.e("reverse geocode api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading reverse geocode response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(geocode, success);
    }
}
