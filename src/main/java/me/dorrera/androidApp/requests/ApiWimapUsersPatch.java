package me.dorrera.androidApp.requests;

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
 * Updates the signed-in user's record. No code builds one yet (it is listed in the request metadata only), so it carries no fields.
 */
public class ApiWimapUsersPatch extends Request {

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/users", "https://api.hotspots.example/v1");

        JsonReader reader = null;
        try {
            reader = patch().body("{}")
                    .contentType("application/json")
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during /users processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in /users api: %s", result);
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
