package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Reads the profile image of a Google user from the people API: its address and whether it is
 * the default image. Requests for the same user compare EQUAL.
 */
public class ApiGoogleProfileImage extends Request implements Cacheable {

    private String userId;

    protected ApiGoogleProfileImage() {
        // no-arg for Kryo
    }

    public ApiGoogleProfileImage(String userId) {
        this.userId = userId;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return userId.equals(((ApiGoogleProfileImage) other).userId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(2);
        params.putString("fields", "image");
        params.putString("key", "YOUR_GOOGLE_API_KEY");

        GoogleProfilePicture picture = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .execute("https://www.googleapis.com/plus/v1/people/" + userId)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during google profile image processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                picture = GoogleProfilePicture.fromJson(userId, response.get("image").getAsJsonObject());
            } catch (Exception e) {
                Logger.e(e, "error reading google profile image response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(picture, success);
    }
}
