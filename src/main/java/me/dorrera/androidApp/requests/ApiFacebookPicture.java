package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.processing.Cacheable;

/**
 * Reads the address of a Facebook user's profile picture at a size in pixels, and whether it is
 * the default silhouette. Requests for the same user and size compare EQUAL.
 */
public class ApiFacebookPicture extends Request implements Cacheable {

    private String userId;
    private int width;
    private int height;

    protected ApiFacebookPicture() {
        // no-arg for Kryo
    }

    public ApiFacebookPicture(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        ApiFacebookPicture that = (ApiFacebookPicture) other;
        return userId.equals(that.userId) && width == that.width && height == that.height
                ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        width = input.readInt(true);
        height = input.readInt(true);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        output.writeInt(width, true);
        output.writeInt(height, true);
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(3);
        // the picture's address as JSON instead of a redirect to the image
        params.putString("redirect", "false");
        params.putInt("width", width);
        params.putInt("height", height);

        FacebookPicture picture = null;
        boolean success = true;
        try {
            String body = get().setParams(params)
                    .execute("https://graph.facebook.com/" + userId + "/picture")
                    .readString();
            if (body == null) {
                success = false;
            } else {
                picture = FacebookPicture.parse(userId, body);
            }
        } catch (IOException e) {
            Logger.e(e, "exception during facebook picture processing");
            success = false;
        } catch (Exception e) {
            Logger.e(e, "error reading facebook picture response");
            success = false;
        }

        return new ApiResult(picture, success);
    }
}
