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
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.util.JsonUtils;

/**
 * Searches Foursquare venues around a location, optionally by name, up to a limit.
 */
public class ApiFoursquareVenuesSearch extends Request {

    private final Geolocation location;
    private final String query;
    private final int limit;

    public ApiFoursquareVenuesSearch(Geolocation location, String query, int limit) {
        this.location = location;
        this.query = query;
        this.limit = limit;
    }

    @Override
    public final ApiResult parseResponse() {
        String apiUrl = String.format(Locale.US, "%s/venues/search", "https://api.foursquare.com/v2");
        Bundle queryParams = new Bundle(7);
        queryParams.putString("ll", String.format(Locale.US, "%f,%f", location.latitude, location.longitude));
        queryParams.putInt("limit", limit);
        // An empty or missing query lists the venues nearby.
        if (query != null && !query.isEmpty()) {
            queryParams.putString("query", query);
        }
        queryParams.putString("v", "20140828");
        queryParams.putString("m", "foursquare");
        queryParams.putString("client_id", "YOUR_FOURSQUARE_CLIENT_ID");
        queryParams.putString("client_secret", "YOUR_FOURSQUARE_CLIENT_SECRET");

        List<FoursquareVenue> venues = null;
        boolean result = true;
        JsonReader reader = null;
        try {
            reader = this.get().setParams(queryParams)
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during foursquare search processing");
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching foursquare");
            return new ApiResult(venues, false);
        }

        try {
            JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
            int responseCode = response.get("meta").getAsJsonObject().get("code").getAsInt();
            if (responseCode == 200) {
                venues = new ArrayList<>();
                for (JsonElement venue : response.get("response").getAsJsonObject().get("venues").getAsJsonArray()) {
                    venues.add(FoursquareVenue.fromJson(venue.getAsJsonObject()));
                }
            } else {
                Logger.e("error code %d in foursquare search response", responseCode);
                result = false;
            }
        } catch (Exception e) {
            Logger.e(e, "error reading foursquare search response");
            result = false;
        } finally {
            JsonUtils.closeQuietly(reader);
        }

        return new ApiResult(venues, result);
    }
}
