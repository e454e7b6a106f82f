package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;

/**
 * Lists the ids of the user's Facebook friends who also use the app (Graph API, first page of
 * 500). Without a current, unexpired access token, or when the friends permission was declined,
 * nothing is sent and the result is expired.
 */
public class ApiFacebookFriendsList extends Request {

    @Override
    public final ApiResult parseResponse() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || token.getDeclinedPermissions().contains("user_friends")) {
            ApiResult expired = new ApiResult(null, false);
            expired.expired = true;
            return expired;
        }

        Bundle params = new Bundle(2);
        params.putString("limit", "500");
        params.putString("access_token", token.getToken());

        String[] friends = null;
        boolean success = true;
        try {
            String body = get().setParams(params)
                    .execute("https://graph.facebook.com/me/friends")
                    .readString();
            if (body == null) {
                success = false;
            } else {
                JSONArray data = new JSONObject(body).getJSONArray("data");
                friends = new String[data.length()];
                for (int i = 0; i < friends.length; i++) {
                    friends[i] = data.getJSONObject(i).getString("id");
                }
            }
        } catch (IOException e) {
            Logger.e(e, "exception during facebook friends processing");
            success = false;
        } catch (Exception e) {
            Logger.e(e, "error reading facebook friends response");
            success = false;
        }

        return new ApiResult(friends, success);
    }
}
