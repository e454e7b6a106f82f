package me.dorrera.androidApp.requests;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.util.JsonUtils;

/**
 * Withdraws the key a user shared for one network.
 */
public class ApiSharedKeyRemove extends Request {

    private final String networkId;
    private final String userId;

    public ApiSharedKeyRemove(String networkId, String userId) {
        this.networkId = networkId;
        this.userId = userId;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/shared/%s", "https://api.hotspots.example/v1", networkId);

        JsonReader reader = null;
        try {
            // DELETE sends no body, so the user goes with the query.
            reader = delete2()
                    .setApiKey("wimap")
                    .execute(resourceUrl + "?id_user=" + URLEncoder.encode(userId, "UTF-8"))
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during shared key remove processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in shared key remove api: %s", result);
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
