package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.connect.NotificationManager2;
import me.dorrera.androidApp.requests.data.MyNotification;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Fetches the notifications a venue set for the network with the given BSSID. Requests for the
 * same BSSID compare EQUAL.
 */
public class ApiMyNotificationGet extends Request implements Cacheable {

    private String bssid;

    protected ApiMyNotificationGet() {
        // no-arg for Kryo
    }

    public ApiMyNotificationGet(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return bssid.equals(((ApiMyNotificationGet) other).bssid) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        bssid = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(bssid);
    }

    @Override
    public final ApiResult parseResponse() {
        List<MyNotification> notifications = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/my/notifications", "https://api.hotspots.example/v1");
        Bundle params = new Bundle(1);
        params.putString("mac", bssid);

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during venue notifications processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int code = JsonUtils.getInt(response.get("status"), 0);
                if (code == 200) {
                    notifications = NotificationManager2.parseNotifications(response.get("response").getAsJsonArray());
                } else {
                    Logger.e("venue notifications api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading venue notifications response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(notifications, success);
    }
}
