package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.GoogleStreetGeocode;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Finds the street address at a location with the Google geocoder. The result data is the first
 * address, or null when there is none. Requests compare as their locations do.
 */
public class ApiGoogleMapsStreetGeocode extends Request implements Cacheable {

    private Geolocation location;

    protected ApiGoogleMapsStreetGeocode() {
        // no-arg for Kryo
    }

    public ApiGoogleMapsStreetGeocode(Geolocation location) {
        this.location = location;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return location.compare(((ApiGoogleMapsStreetGeocode) other).location);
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
        GoogleStreetGeocode geocode = null;
        boolean success = true;

        String latlng = String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
        Bundle params = new Bundle(4);
        params.putString("latlng", latlng);
        params.putString("result_type", "street_address");
        params.putString("language", Locale.getDefault().getLanguage());
        params.putString("key", "YOUR_GOOGLE_MAPS_KEY");

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://maps.googleapis.com/maps/api/geocode/json")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during google street geocode processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                String status = JsonUtils.getString(response.get("status"));
                if ("OK".equals(status)) {
                    JsonArray results = response.get("results").getAsJsonArray();
                    if (results.size() > 0) {
                        geocode = GoogleStreetGeocode.fromJson(latlng, results.get(0).getAsJsonObject());
                    }
                } else if (!"ZERO_RESULTS".equals(status)) {
                    Logger.e("google street geocode returned %s", status);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading google street geocode response");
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
