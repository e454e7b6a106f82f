/*
 * Fetches the gamification base resource and extracts the icons string from its payload.
 * parseResponse GETs the base URL with the gamification API key, parses the full reply into a tree
 * and reads _payload.icons as a string.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.util.JsonUtils;

public class ApiGamificationIconPack extends Request {

    @Override
    public final ApiResult parseResponse() {

        // No path is appended, so the base URL itself is requested.
        String apiUrl = "https://gamification-api.example/v1";
        String requestData = null;
        JsonReader reader = null;

        boolean result = true;

        // perform request
        try {
            reader = this.get()
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during gamification base api processing");
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching gamification base");
            return new ApiResult(requestData, false);
        }

        try {
            JsonObject response = new JsonParser().parse(reader).getAsJsonObject();
            // If _payload or icons is absent, get returns null and the chained call throws a
            // NullPointerException. The catch below turns that into false with null data. _status
            // is not checked in this request.
            requestData = response.get("_payload").getAsJsonObject().get("icons").getAsString();
        }
        catch (JsonParseException e) {
            Logger.e("parse error while reading gamification base response: %s", e);
            result = false;
        }
        catch (Exception e) {
            Logger.e("generic exception reading stream: %s", e);
            result = false;
        }
        finally {
            JsonUtils.closeQuietly(reader);
        }


        return new ApiResult(requestData, result);
    }
}
