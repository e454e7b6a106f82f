package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.util.JsonUtils;

/**
 * Signs a venue owner in to the dashboard. The result data is the owner's venue, or null with a
 * successful result when the credentials are wrong (status 401).
 */
public class ApiMyLogin extends Request {

    private final String clientId;
    private final String email;
    private final String password;

    public ApiMyLogin(String clientId, String email, String password) {
        this.clientId = clientId;
        this.email = email;
        this.password = password;
    }

    @Override
    public final ApiResult parseResponse() {
        MyVenue venue = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/my/login", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("client_id", clientId);
        json.addProperty("email", email);
        json.addProperty("password", password);

        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during venue login processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    venue = MyVenue.fromJson(response.get("response").getAsJsonObject());
                } else if (code != 401) {
                    Logger.e("venue login api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading venue login response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(venue, success);
    }
}
