/*
 * Sends one gamification event to the per-user emit endpoint and reports whether the server
 * answered with a _status of success. parseResponse first builds a detail object from the event's
 * network fields, then adds action-specific values decoded from the semicolon-separated subject. A
 * geo object is attached only when a reverse geocode is given and the event has a location. The
 * body is the JSON text of event_type plus detail, POSTed with explicit timeouts and retries set
 * to 1, and the reply's _status string is returned as the result data.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.GamificationEvent;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.util.JsonUtils;

public class ApiGamificationEmit extends Request {

    /**
     * Both fields are set only by the constructor; geocode may be null, in which case no geo block
     * is sent.
     */
    private GamificationEvent event;
    private GoogleReverseGeocode geocode;

    public ApiGamificationEmit(GamificationEvent event, GoogleReverseGeocode geocode) {
        this.event = event;
        this.geocode = geocode;
    }

    @Override
    public final ApiResult parseResponse() {

        String apiUrl = String.format(Locale.US, "%s/gamification/%s/emit", "https://gamification-api.example/v1", event.userId);
        String jsonData = null;

        // build json elements
        JsonObject jDetail = new JsonObject(); {
            jDetail.addProperty("venue_id",   event.venueId);
            jDetail.addProperty("ssid",       event.ssid);
            jDetail.addProperty("bssid",      event.bssid);
            jDetail.addProperty("protection", event.status);
            jDetail.addProperty("timestamp",  event.timestamp);
            jDetail.addProperty("utc",        event.timezoneOffset);

            // set action specific data
            switch (event.action) {
                // Each case splits subject on semicolons and reads fixed positions, so subject
                // must hold at least that many parts. These parse calls sit outside the try
                // blocks, so a bad number or a short subject throws out of parseResponse. Actions
                // not listed here add no extra fields.
                case "speedtest": {

                    // download;upload;latency
                    String[]  components = event.subject.split(";");
                    // A subject of 12.5;3.2;40 adds download 12.5, upload 3.2 and latency 40.
                    jDetail.addProperty("download",     Double.valueOf(components[0]));
                    jDetail.addProperty("upload",       Double.valueOf(components[1]));
                    jDetail.addProperty("latency",      Integer.valueOf(components[2]));
                    break;
                }

                case "rate": {

                    // stars;first_rate
                    String[]  components = event.subject.split(";");
                    jDetail.addProperty("rate",         Integer.valueOf(components[0]));
                    // first_rate becomes a boolean: 4;1 gives rate 4 and first_rate true, while
                    // 4;0 gives false.
                    jDetail.addProperty("first_rate",   Integer.valueOf( components[1] ) > 0);
                    break;
                }

                case "bind": {

                    // category;checkin_count
                    String[] components = event.subject.split(";");
                    jDetail.addProperty("venue_category",  components[0]);
                    // For cafe;120 the category stays a string and the check-in count is parsed to
                    // 120.
                    jDetail.addProperty("venue_checkins",  Integer.parseInt(components[1]));
                    break;
                }

            }
        }

        // geo
        JsonObject jGeo = null;
        // Without a geocode or without a location no geo key is sent at all. With both, lat and
        // lng always appear, while place_id and country appear only when non-null.
        if (geocode != null && event.hasLocation()) {
            jGeo = new JsonObject();
            jGeo.addProperty("lat", event.latitude);
            jGeo.addProperty("lng", event.longitude);

            if (geocode.placeId != null) {
                jGeo.addProperty("place_id",    geocode.placeId);
            }
            if (geocode.country != null) {
                jGeo.addProperty("country",     geocode.country);
            }
        }

        if (jGeo != null) {
            jDetail.add("geo", jGeo);
        }

        // final object
        JsonObject root = new JsonObject();
        root.addProperty("event_type", event.action);
        root.add("detail", jDetail);

        JsonReader reader = null;
        boolean result = true;

        // perform request
        try {
            Request.Builder requestBuilder = this.post();
            requestBuilder.body = root.toString();
            requestBuilder.contentType = "application/json";
            Request.Builder configuredBuilder = requestBuilder
                    .setTimeouts(50000, 45000)
                    .setApiKey("gamification");
            // retries is set on the builder returned by setApiKey, which is the one that executes.
            configuredBuilder.retries = 1;
            reader = configuredBuilder
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            // Transport failures are not logged here; they only turn the result false.
            result = false;
        }

        if (!result || reader == null) {
            // jsonData is still null at this point, so a failed request carries no status.
            return new ApiResult(jsonData, false);
        }

        try {
            JsonObject response = new JsonParser().parse(reader).getAsJsonObject();

            // check reply
            jsonData = response.get("_status").getAsString();
            if (!"success".equals(jsonData)) {
                result = false;
            }
        }
        catch (JsonParseException e) {
            result = false;
        }
        catch (Exception e) {
            result = false;
        }
        finally {
            JsonUtils.closeQuietly(reader);
        }


        // jsonData holds whatever _status string arrived, including a non-success one, even when
        // result is false.
        return new ApiResult(jsonData, result);
    }
}
