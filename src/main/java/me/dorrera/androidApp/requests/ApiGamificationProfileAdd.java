package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.util.JsonUtils;

/**
 * Creates or updates a user's game profile: the user's details, the place from a geocode and the
 * ids of the user's friends, each sent only when given. With update set, the server keeps what is
 * not sent. The result data tells whether the server already had the profile.
 */
public class ApiGamificationProfileAdd extends Request {

    private final DorreraUser user;
    private final GoogleReverseGeocode geocode;
    private final String[] friends;
    private final boolean update;

    public ApiGamificationProfileAdd(DorreraUser user, GoogleReverseGeocode geocode, String[] friends, boolean update) {
        this.user = user;
        this.geocode = geocode;
        this.friends = friends;
        this.update = update;
    }

    @Override
    public final ApiResult parseResponse() {

        String apiUrl = String.format(Locale.US, "%s/gamification/%s", "https://gamification-api.example/v1", user.cacheKey());

        JsonObject root = new JsonObject();
        root.addProperty("update", update);
        root.addProperty("name", user.name);
        root.addProperty("email", user.email);
        root.addProperty("gender", user.gender);
        root.addProperty("locale", user.locale);
        if (user.birthday != null) {
            root.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(user.birthday));
        }
        if (geocode != null && geocode.location != null) {
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", geocode.location.latitude);
            geo.addProperty("lng", geocode.location.longitude);
            geo.addProperty("place_id", geocode.placeId);
            geo.addProperty("country", geocode.country);
            root.add("geo", geo);
        }
        if (friends != null) {
            JsonArray friendIds = new JsonArray();
            for (String friend : friends) {
                friendIds.add(friend);
            }
            root.add("friends", friendIds);
        }

        Boolean existing = null;
        boolean result = true;
        JsonReader reader = null;
        try {
            reader = this.post().body(root.toString())
                    .contentType("application/json")
                    .setTimeouts(50000, 45000)
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during game profile add processing");
            result = false;
        }

        if (!result || reader == null) {
            return new ApiResult(existing, false);
        }

        try {
            JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
            if (!"success".equals(JsonUtils.getString(response.get("_status")))) {
                Logger.e("error given in game profile add api");
                result = false;
            } else {
                JsonObject payload = JsonUtils.getJsonObject(response.get("_payload"));
                existing = payload != null && JsonUtils.getBoolean(payload.get("existing"), false);
            }
        } catch (Exception e) {
            Logger.e(e, "error reading game profile add response");
            result = false;
        } finally {
            JsonUtils.closeQuietly(reader);
        }

        return new ApiResult(existing, result);
    }
}
