package me.dorrera.androidApp.requests;

import android.os.Bundle;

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
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.util.JsonUtils;

/**
 * Looks up the places whose names start with what the user typed, named in the given language.
 */
public class ApiGeocodePartial extends Request {

    private final String query;
    private final String lang;

    public ApiGeocodePartial(String query, String lang) {
        this.query = query;
        this.lang = lang;
    }

    @Override
    public final ApiResult parseResponse() {
        List<DorreraPartialGeocode> places = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/geocode/partial", "https://api.hotspots.example/v1");
        Bundle params = new Bundle(2);
        params.putString("q", query);
        params.putString("lang", lang);

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during partial geocode processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    places = new ArrayList<>();
                    for (JsonElement element : response.get("response").getAsJsonArray()) {
                        places.add(DorreraPartialGeocode.fromJson(element.getAsJsonObject()));
                    }
                } else {
                    Logger.e("partial geocode api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading partial geocode response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(places, success);
    }
}
