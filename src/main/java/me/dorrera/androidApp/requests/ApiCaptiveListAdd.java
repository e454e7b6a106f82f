package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.requests.data.WimapCaptiveListToSend;
import me.dorrera.util.JsonUtils;

/**
 * Uploads the captive portal addresses seen by the app, as one JSON array of urls.
 */
public class ApiCaptiveListAdd extends Request {

    private final WimapCaptiveListToSend[] captives;

    public ApiCaptiveListAdd(WimapCaptiveListToSend[] captives) {
        this.captives = captives;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s%s", "https://api.hotspotmap.example/v1", "/captive/add");

        JsonArray urls = new JsonArray();
        for (WimapCaptiveListToSend captive : captives) {
            urls.add(captive.url);
        }

        JsonReader reader = null;
        try {
            reader = post().body(urls.toString())
                    .contentType("application/json")
                    .setTimeouts(50000, 45000)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during captive list add processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in captive list add api: %s", result);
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
