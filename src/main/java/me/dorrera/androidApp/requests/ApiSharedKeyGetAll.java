package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Lists the networks whose keys are shared. No code builds one yet (it is listed in the request
 * metadata only), so it carries no fields and any two compare EQUAL.
 */
public class ApiSharedKeyGetAll extends Request implements Cacheable {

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
        List<SharedNetworkSimple> networks = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/shared/all", "https://api.hotspots.example/v1");

        JsonReader reader = null;
        try {
            reader = get().setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during shared key list processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    networks = new ArrayList<>();
                    for (JsonElement element : response.get("response").getAsJsonArray()) {
                        networks.add(SharedNetworkSimple.fromJson(element.getAsJsonObject()));
                    }
                } else {
                    Logger.e("shared key list api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading shared key list response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(networks, success);
    }
}
