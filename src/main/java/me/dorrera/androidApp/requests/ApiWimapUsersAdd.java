package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.util.JsonUtils;

/**
 * Registers a signed-in user with the network service. The geocode of the user's place is sent
 * when there is one.
 */
public class ApiWimapUsersAdd extends Request {

    private final DorreraUser user;
    private final DorreraGeocode geocode;

    public ApiWimapUsersAdd(DorreraUser user, DorreraGeocode geocode) {
        this.user = user;
        this.geocode = geocode;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/users", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", user.cacheKey());
        json.addProperty("name", user.name);
        json.addProperty("email", user.email);
        json.addProperty("gender", user.gender);
        json.addProperty("locale", user.locale);
        if (user.birthday != null) {
            json.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(user.birthday));
        }
        if (geocode != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", geocode.geolocation.latitude);
            location.addProperty("lng", geocode.geolocation.longitude);
            location.addProperty("city", geocode.city);
            location.addProperty("county", geocode.county);
            location.addProperty("country", geocode.country);
            json.add("location", location);
        }

        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setTimeouts(30*1000, 25*1000)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during user add processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in user add api: %s", result);
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(result, success);
    }
}
