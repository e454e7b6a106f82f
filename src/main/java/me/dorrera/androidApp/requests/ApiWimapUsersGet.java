package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.DorreraUserStats;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Reads a user's connection statistics. Requests for the same user key compare EQUAL.
 */
public class ApiWimapUsersGet extends Request implements Cacheable {

    private String userKey;

    protected ApiWimapUsersGet() {
        // no-arg for Kryo
    }

    public ApiWimapUsersGet(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return userKey.equals(((ApiWimapUsersGet) other).userKey) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userKey = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userKey);
    }

    @Override
    public final ApiResult parseResponse() {
        DorreraUserStats stats = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/users/%s", "https://api.hotspots.example/v1", userKey);

        JsonReader reader = null;
        try {
            reader = get().setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during user stats processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                // "status" comes first; after a 200 the "response" object holds the statistics.
                reader.beginObject();
                JsonUtils.expectName(reader.nextName(), "status");
                int code = reader.nextInt();
                if (code == 200) {
                    JsonUtils.seekName(reader, "response");
                    stats = DorreraUserStats.parse(reader);
                } else {
                    Logger.e("user stats api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading user stats response");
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
