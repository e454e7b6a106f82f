/*
 * Posts a binding between a network's MAC and a Foursquare venue, for one user, as a JSON object,
 * then parses the server's reply into an ApiResponse. The request and the parse both happen inside
 * parseResponse. Success is false when the POST throws, when parsing throws, or when the reply's
 * status is not 200.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.util.JsonUtils;

public class ApiWimapFoursquareAdd extends Request {

    /**
     * Supplies the user id, MAC, venue id and name, location and optional category. Its location
     * must be non-null because both coordinates are read.
     */
    private WimapVenueBind venueBind;

    public ApiWimapFoursquareAdd(WimapVenueBind venueBind) {
        this.venueBind = venueBind;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/fsq/add", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", venueBind.userId);
        json.addProperty("mac", venueBind.mac);
        json.addProperty("fsq_id", venueBind.foursquareId);
        json.addProperty("fsq_name", venueBind.foursquareName);
        json.addProperty("fsq_lat", venueBind.location.latitude);
        json.addProperty("fsq_lng", venueBind.location.longitude);
        // A null category is sent as an empty string, so the fsq_category key is present in every
        // body.
        if(venueBind.venueCategory != null) {
            json.addProperty("fsq_category", venueBind.venueCategory);
        } else {
            json.addProperty("fsq_category", "");
        }
        String postJson = new Gson().toJson(json);

        JsonReader reader = null;
        try {
            // Allows 30 and 25 seconds for the two timeouts, with one retry.
            reader = post().body(postJson)
                .contentType("application/json")
                .setApiKey("wimap")
                .setTimeouts(30*1000, 25*1000)
                .setRetries(1)
                .execute(resourceUrl)
                .asJsonReader();
        } catch(IOException e) {
            // The failure is not logged here, and result stays null in the returned ApiResult.
            success = false;
        }

        if(success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                // A reply with a non-200 status is still returned with the flag set to false, so
                // the caller can inspect its contents.
                if(result.status != 200) {
                    Logger.e("error in foursquare add api. %s", result);
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                // Runs after both success and failure, so the reader is closed once parsing was
                // attempted.
                JsonUtils.closeQuietly(reader);
            }
        }

        return new ApiResult(result, success);
    }

}
