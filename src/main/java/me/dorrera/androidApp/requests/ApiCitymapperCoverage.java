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
import me.dorrera.androidApp.requests.data.CitymapperCoverage;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Asks Citymapper whether it covers a location. Requests compare as their locations do.
 */
public class ApiCitymapperCoverage extends Request implements Cacheable {

    private Geolocation location;

    protected ApiCitymapperCoverage() {
        // no-arg for Kryo
    }

    public ApiCitymapperCoverage(Geolocation location) {
        this.location = location;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return location.compare(((ApiCitymapperCoverage) other).location);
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
        Bundle params = new Bundle(2);
        params.putString("coord", String.format(Locale.US, "%f,%f", location.latitude, location.longitude));
        params.putString("key", "YOUR_CITYMAPPER_KEY");

        CitymapperCoverage coverage = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://developer.citymapper.com/api/1/singlepointcoverage/")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during citymapper coverage processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                coverage = CitymapperCoverage.fromJson(response.get("points").getAsJsonArray().get(0).getAsJsonObject());
            } catch (Exception e) {
                Logger.e(e, "error reading citymapper coverage response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(coverage, success);
    }
}
