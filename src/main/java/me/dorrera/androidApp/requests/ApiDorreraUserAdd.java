package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.util.JsonUtils;

/**
 * Creates the hotspot login account of a user: id, name, email, the device mac, gender, birthday,
 * locale and the UTC offset in whole hours.
 */
public class ApiDorreraUserAdd extends Request {

    private final String userId;
    private final String name;
    private final String email;
    private final String mac;
    private final String gender;
    private final Date birthday;
    private final String locale;
    private final int utcOffset;

    public ApiDorreraUserAdd(String userId, String name, String email, String mac, String gender, Date birthday,
                             String locale, int utcOffset) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.mac = mac;
        this.gender = gender;
        this.birthday = birthday;
        this.locale = locale;
        this.utcOffset = utcOffset;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/auth/user", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", userId);
        json.addProperty("name", name);
        json.addProperty("email", email);
        json.addProperty("mac", mac);
        json.addProperty("gender", gender);
        if (birthday != null) {
            json.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday));
        }
        json.addProperty("locale", locale);
        json.addProperty("utc", utcOffset);

        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setTimeouts(30*1000, 25*1000)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during hotspot user add processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in hotspot user add api: %s", result);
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
