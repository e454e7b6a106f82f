package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Finds the place of one kind (a Google result type, "locality" unless given) around a location
 * with the Google geocoder. The result data is the first matching result from the given index on,
 * or null when there is none. sensor tells Google whether the location came from the device.
 * Requests compare EQUAL for the same location and kind.
 */
public class ApiGoogleMapsReverseGeocode extends Request implements Cacheable {

    private Geolocation location;
    private String resultType;
    private int firstResult;
    private boolean sensor;

    protected ApiGoogleMapsReverseGeocode() {
        // no-arg for Kryo
    }

    public ApiGoogleMapsReverseGeocode(Geolocation location) {
        this(location, "locality");
    }

    public ApiGoogleMapsReverseGeocode(Geolocation location, String resultType) {
        this.location = location;
        this.resultType = resultType;
    }

    public ApiGoogleMapsReverseGeocode(Geolocation location, int firstResult, boolean sensor) {
        this(location, "locality");
        this.firstResult = firstResult;
        this.sensor = sensor;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        ApiGoogleMapsReverseGeocode that = (ApiGoogleMapsReverseGeocode) other;
        if (!resultType.equals(that.resultType)) return ComparisonResult.DIFFERENT;
        return location.compare(that.location);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        location = kryo.readObject(input, Geolocation.class);
        resultType = input.readString();
        firstResult = input.readInt(true);
        sensor = input.readBoolean();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, location);
        output.writeString(resultType);
        output.writeInt(firstResult, true);
        output.writeBoolean(sensor);
    }

    @Override
    public final ApiResult parseResponse() {
        GoogleReverseGeocode geocode = null;
        boolean success = true;

        String latlng = String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
        Bundle params = new Bundle(5);
        params.putString("latlng", latlng);
        params.putString("result_type", resultType);
        params.putBoolean("sensor", sensor);
        params.putString("language", Locale.getDefault().getLanguage());
        params.putString("key", "YOUR_GOOGLE_MAPS_KEY");

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://maps.googleapis.com/maps/api/geocode/json")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during google reverse geocode processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                String status = JsonUtils.getString(response.get("status"));
                if ("OK".equals(status)) {
                    Map<String, String[]> types = Collections.singletonMap(resultType, new String[] { resultType });
                    JsonArray results = response.get("results").getAsJsonArray();
                    for (int i = firstResult; i < results.size() && geocode == null; i++) {
                        JsonObject result = results.get(i).getAsJsonObject();
                        for (JsonElement type : result.get("types").getAsJsonArray()) {
                            if (resultType.equals(type.getAsString())) {
                                geocode = GoogleReverseGeocode.fromJson(latlng + "/" + resultType, result, types);
                                break;
                            }
                        }
                    }
                } else if (!"ZERO_RESULTS".equals(status)) {
                    Logger.e("google reverse geocode returned %s", status);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading google reverse geocode response");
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
