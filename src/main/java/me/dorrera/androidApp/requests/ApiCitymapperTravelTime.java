package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.TravelTime;
import me.dorrera.util.JsonUtils;

/**
 * Asks Citymapper for the travel time by public transport between two locations.
 */
public class ApiCitymapperTravelTime extends Request {

    private final Geolocation from;
    private final Geolocation to;

    public ApiCitymapperTravelTime(Geolocation from, Geolocation to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(3);
        params.putString("startcoord", String.format(Locale.US, "%f,%f", from.latitude, from.longitude));
        params.putString("endcoord", String.format(Locale.US, "%f,%f", to.latitude, to.longitude));
        params.putString("key", "YOUR_CITYMAPPER_KEY");

        TravelTime travelTime = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://developer.citymapper.com/api/1/traveltime/")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during citymapper travel time processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                travelTime = TravelTime.fromJson(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                Logger.e(e, "error reading citymapper travel time response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(travelTime, success);
    }
}
