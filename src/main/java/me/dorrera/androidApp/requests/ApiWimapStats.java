package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.NetworkStats;
import me.dorrera.util.JsonUtils;

/**
 * Reads the usage statistics of one network, by its MAC.
 */
public class ApiWimapStats extends Request {

    private final String mac;

    public ApiWimapStats(String mac) {
        this.mac = mac;
    }

    @Override
    public final ApiResult parseResponse() {
        NetworkStats stats = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/stats", "https://api.hotspots.example/v1");
        Bundle params = new Bundle(1);
        params.putString("mac", mac);

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during network stats processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    stats = NetworkStats.fromJson(response.get("response").getAsJsonObject());
                } else {
                    Logger.e("network stats api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading network stats response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(stats, success);
    }
}
