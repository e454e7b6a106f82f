package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.facebook.AccessToken;

import org.json.JSONObject;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.DorreraUser;

/**
 * Reads the profile of the user signed in with Facebook from the Graph API and turns it into a
 * user. Without a current, unexpired access token nothing is sent and the result is expired.
 */
public class ApiFacebookMe extends Request {

    @Override
    public final ApiResult parseResponse() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            ApiResult expired = new ApiResult(null, false);
            expired.expired = true;
            return expired;
        }

        Bundle params = new Bundle(2);
        params.putString("fields", "id,name,email,gender,birthday,locale,first_name,last_name");
        params.putString("access_token", token.getToken());

        DorreraUser user = null;
        boolean success = true;
        try {
            String body = get().setParams(params)
                    .execute("https://graph.facebook.com/me")
                    .readString();
            if (body == null) {
                success = false;
            } else {
                user = DorreraUser.fromFacebook(new JSONObject(body));
            }
        } catch (IOException e) {
            Logger.e(e, "exception during facebook profile processing");
            success = false;
        } catch (Exception e) {
            Logger.e(e, "error reading facebook profile response");
            success = false;
        }

        return new ApiResult(user, success);
    }
}
