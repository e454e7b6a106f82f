package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.processing.Cacheable;

/**
 * Reads the name and cover photo of a Facebook page from the Graph API, with the app's own access
 * token. Requests for the same page compare EQUAL.
 */
public class ApiFacebookPageInfo extends Request implements Cacheable {

    private String pageId;

    protected ApiFacebookPageInfo() {
        // no-arg for Kryo
    }

    public ApiFacebookPageInfo(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return pageId.equals(((ApiFacebookPageInfo) other).pageId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        pageId = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(pageId);
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(2);
        params.putString("fields", "id,name,cover");
        // app access token: app id and client token
        params.putString("access_token", FacebookSdk.getApplicationId() + "|" + FacebookSdk.getClientToken());

        FacebookPageInfo info = null;
        boolean success = true;
        try {
            String body = get().setParams(params)
                    .execute("https://graph.facebook.com/" + pageId)
                    .readString();
            if (body == null) {
                success = false;
            } else {
                info = FacebookPageInfo.fromJson(new JSONObject(body));
            }
        } catch (IOException e) {
            Logger.e(e, "exception during facebook page processing");
            success = false;
        } catch (Exception e) {
            Logger.e(e, "error reading facebook page response");
            success = false;
        }

        return new ApiResult(info, success);
    }
}
