package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.AdList;
import me.dorrera.util.JsonUtils;

/**
 * Fetches native app ads from the Instal ad server, with images for the screen density given.
 */
public class ApiInstalServeAdNative extends Request {

    private final float density;

    public ApiInstalServeAdNative(float density) {
        this.density = density;
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(4);
        params.putString("density", String.format(Locale.US, "%.2f", density));
        params.putString("lang", Locale.getDefault().getLanguage());
        params.putString("format", "native");
        params.putInt("results", 10);

        AdList ads = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://ads.instal.example/v1/serve")
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during ad request processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                ads = AdList.fromJson(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                Logger.e(e, "error reading ad response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(ads, success);
    }
}
