package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.util.JsonUtils;

/**
 * Asks the authentication server to let a user into a hotspot session: the user's key, the
 * hotspot (called station), the device mac and the session id from the hotspot's login page. The
 * result data is the server's code for the user, 7 for a blocked user.
 */
public class ApiDorreraAuthenticationServer extends Request {

    private final String userKey;
    private final String calledStation;
    private final String mac;
    private final String sessionId;

    public ApiDorreraAuthenticationServer(String userKey, String calledStation, String mac, String sessionId) {
        this.userKey = userKey;
        this.calledStation = calledStation;
        this.mac = mac;
        this.sessionId = sessionId;
    }

    @Override
    public final ApiResult parseResponse() {
        Integer code = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/auth/session", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", userKey);
        json.addProperty("called", calledStation);
        json.addProperty("mac", mac);
        json.addProperty("session", sessionId);

        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during authentication server processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                ApiResponse result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in authentication server api: %s", result);
                    success = false;
                } else {
                    // The response holds the user's code as text; none reads as 0.
                    code = (result.response == null) ? 0 : Integer.valueOf(result.response.trim());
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

        return new ApiResult(code, success);
    }
}
