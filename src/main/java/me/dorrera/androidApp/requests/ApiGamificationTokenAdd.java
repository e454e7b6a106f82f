package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.util.JsonUtils;

/**
 * Registers the device's push token for a user's game notifications. The result data is true
 * once the server took it.
 */
public class ApiGamificationTokenAdd extends Request {

    private final String userId;
    private final String token;

    public ApiGamificationTokenAdd(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final ApiResult parseResponse() {

        String apiUrl = String.format(Locale.US, "%s/gamification/%s/token", "https://gamification-api.example/v1", userId);

        JsonObject root = new JsonObject();
        root.addProperty("token", token);
        root.addProperty("platform", "android");

        boolean result = true;
        JsonReader reader = null;
        try {
            reader = this.post().body(root.toString())
                    .contentType("application/json")
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during push token add processing");
            result = false;
        }

        if (!result || reader == null) {
            return new ApiResult(Boolean.FALSE, false);
        }

        try {
            JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
            if (!"success".equals(JsonUtils.getString(response.get("_status")))) {
                Logger.e("error given in push token add api");
                result = false;
            }
        } catch (Exception e) {
            Logger.e(e, "error reading push token add response");
            result = false;
        } finally {
            JsonUtils.closeQuietly(reader);
        }

        return new ApiResult(result, result);
    }
}
