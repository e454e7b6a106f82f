package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapCaptiveList;
import me.dorrera.util.JsonUtils;

/**
 * Fetches the list of well-known captive portal hosts.
 */
public class ApiCaptiveListGet extends Request {

    @Override
    public final ApiResult parseResponse() {
        List<WimapCaptiveList> hosts = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s%s", "https://api.hotspotmap.example/v1", "/captive/list");

        JsonReader reader = null;
        try {
            reader = get().setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during captive list processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    hosts = WimapCaptiveList.fromJsonArray(response.get("response").getAsJsonArray());
                } else {
                    Logger.e("captive list api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading captive list response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(hosts, success);
    }
}
