package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapStatus;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Reads the service status: maintenance and the required and suggested app versions. Every status
 * request is the same, so any two compare EQUAL.
 */
public class ApiWimapStatus extends Request implements Cacheable {

    @Override
    public final ComparisonResult compare(Object other) {
        return ComparisonResult.EQUAL;
    }

    @Override
    public void read(Kryo kryo, Input input) {
    }

    @Override
    public void write(Kryo kryo, Output output) {
    }

    @Override
    public final ApiResult parseResponse() {
        WimapStatus status = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/status", "https://api.hotspots.example/v1");

        JsonReader reader = null;
        try {
            reader = get().setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during status processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    status = WimapStatus.fromJson(response.get("response").getAsJsonObject());
                } else {
                    Logger.e("status api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading status response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(status, success);
    }
}
