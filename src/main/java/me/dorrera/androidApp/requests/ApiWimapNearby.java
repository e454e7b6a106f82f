/*
 * Requests hotspots near a point by posting its coordinates and fixed filter settings as JSON. It
 * then streams the reply and converts each element of the response array into a Venue. The network
 * call and the parsing both happen inside parseResponse. The venue list is returned with a flag
 * that is false on any fetch failure, parse failure or non-200 status.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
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
import me.dorrera.androidApp.requests.data.Venue;
import me.dorrera.util.JsonUtils;

public class ApiWimapNearby extends Request {

    /**
     * Centre of the search; it must be non-null since both coordinates are read.
     */
    private Geolocation location;
    private boolean includeFsq;
    private boolean testedOnly;
    private boolean noCaptive;
    private int limit;
    private int maxDistance;

    /**
     * The only constructor fixes the filters and no setters are shown, so every request sends
     * these values. It asks for no Foursquare data, tested networks only, no captive networks, at
     * most 35 results and a maxDistance of 5000.
     */
    public ApiWimapNearby(Geolocation location) {
        this.location = location;
        this.includeFsq = false;
        this.testedOnly = true;
        this.noCaptive = true;
        this.limit = 35;
        this.maxDistance = 5000;
    }

    @Override
    public final ApiResult parseResponse() {
        boolean success = true;
        JsonReader reader = null;
        List<Venue> venues = null;

        String resourceUrl = String.format(Locale.US, "%s/nearby", "https://api.hotspots.example/v2.1");
        String postJson = null;
        try {
            JsonObject json = new JsonObject();
            json.addProperty("lat", location.latitude);
            json.addProperty("lng", location.longitude);
            // Booleans and numbers go out as JSON strings, for example "false" and "35", not as
            // JSON booleans or numbers.
            json.addProperty("fsq", String.valueOf(includeFsq));
            json.addProperty("tested", String.valueOf(testedOnly));
            json.addProperty("no_captive", String.valueOf(noCaptive));
            json.addProperty("limit", String.valueOf(limit));
            json.addProperty("maxDistance", String.valueOf(maxDistance));
            postJson = json.toString();
            reader = post().body(postJson)
                    .contentType("application/json")
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during wimap nearby api processing");
            success = false;
        }

        if(success && reader != null) {
            // The list exists only when a reader was obtained; after a failed fetch venues stays
            // null.
            venues = new ArrayList<>();
            try {
                reader.beginObject();
                int responseStatus = 0;
                // The reply is read strictly in key order: status, then message, then response.
                JsonUtils.expectName(reader.nextName(), "status");
                responseStatus = reader.nextInt();
                JsonUtils.expectName(reader.nextName(), "message");
                if(responseStatus == 200) {
                    // On success the message value is skipped unread.
                    reader.skipValue();
                    JsonUtils.expectName(reader.nextName(), "response");
                    reader.beginArray();
                    JsonParser parser = new JsonParser();
                    while(reader.hasNext()) {
                        JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
                        Venue venue = new Venue();
                        // The venue's name holds the MAC and its address holds the SSID, while
                        // checkins comes from users and defaults to 0. A missing mac throws, which
                        // ends parsing with failure.
                        venue.name = jsonObject.get("mac").getAsString();
                        venue.address = JsonUtils.getString(jsonObject.get("ssid"));
                        venue.checkins = JsonUtils.getInt(jsonObject.get("users"), 0);
                        // Coordinates are stored longitude first, so index 1 is passed first and
                        // index 0 second. For example, [13.4, 52.5] becomes Geolocation.of(52.5,
                        // 13.4).
                        JsonArray coordinates = jsonObject.get("position").getAsJsonObject().get("coordinates").getAsJsonArray();
                        venue.location = Geolocation.of(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
                        // fsq is optional; when it is present, its id becomes the venue category.
                        JsonObject fsq = JsonUtils.getJsonObject(jsonObject.get("fsq"));
                        if(fsq != null) {
                            venue.category = JsonUtils.getString(fsq.get("id"));
                        }
                        venues.add(venue);
                    }
                    reader.endArray();
                    reader.endObject();
                } else {
                    // On a non-200 status the message string is read only to log it alongside the
                    // code.
                    Logger.e("api returned with code %d \"%s\"", responseStatus, reader.nextString());
                    success = false;
                }
            } catch (JsonParseException e) {
                Logger.e(e, "parse error while reading wimap nearby response");
                success = false;
            } catch (IOException e) {
                Logger.e(e, "exception reading stream");
                success = false;
            } catch (Exception e) {
                Logger.e(e, "generic exception reading stream");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            // Reached when the POST threw or returned a null reader.
            Logger.e("error fetching wimap service");
            success = false;
        }

        return new ApiResult(venues, success);
    }

}
