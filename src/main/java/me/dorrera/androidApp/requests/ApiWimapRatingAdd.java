/*
 * Posts one user's rating of a network, identified by MAC, as a JSON object and parses the reply
 * into an ApiResponse. parseResponse returns that reply with a flag that is false when the POST or
 * the parse throws, or when the status is not 200. No failure is logged.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.util.JsonUtils;

public class ApiWimapRatingAdd extends Request {

    private String userId;
    private String mac;
    /**
     * Sent as a JSON number unchanged; no range is checked here.
     */
    private int rating;

    public ApiWimapRatingAdd(String userId, String mac, int rating) {
        this.userId = userId;
        this.mac = mac;
        this.rating = rating;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/rating", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", userId);
        json.addProperty("mac", mac);
        json.addProperty("rating", rating);
        String postJson = new Gson().toJson(json);

        JsonReader reader = null;
        try {
            // Allows 30 and 25 seconds for the two timeouts, with one retry.
            reader = post().body(postJson)
                    .contentType("application/json")
                    .setTimeouts(30*1000, 25*1000)
                    .setRetries(1)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch(IOException e) {
            // result stays null, so the returned ApiResult carries no reply.
            success = false;
        }

        if(success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                // A non-200 reply is still returned, flagged as failed, so the caller can read its
                // status.
                if(result.status != 200) {
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        }

        return new ApiResult(result, success);
    }

}
