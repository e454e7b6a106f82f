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
import me.dorrera.androidApp.requests.data.MyStatsDevices;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Reads the device statistics of a venue for its owner's dashboard. Requests for the same venue compare EQUAL.
 */
public class ApiMyStatsDevices extends Request implements Cacheable {

    private String venueId;

    protected ApiMyStatsDevices() {
        // no-arg for Kryo
    }

    public ApiMyStatsDevices(String venueId) {
        this.venueId = venueId;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return venueId.equals(((ApiMyStatsDevices) other).venueId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        venueId = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(venueId);
    }

    @Override
    public final ApiResult parseResponse() {
        MyStatsDevices stats = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/my/venue/%s/stats/devices", "https://api.hotspots.example/v1", venueId);

        JsonReader reader = null;
        try {
            reader = get().setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during venue stats/devices processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    stats = MyStatsDevices.fromJson(venueId, response.get("response").getAsJsonObject());
                } else {
                    Logger.e("venue stats/devices api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading venue stats/devices response");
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
