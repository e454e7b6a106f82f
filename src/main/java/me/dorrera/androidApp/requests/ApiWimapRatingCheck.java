/*
 * Fetches stored ratings for a user, optionally limited to a set of MACs, with a GET request. Each
 * element of the reply's response array becomes a WimapRating. Parameters travel in a Bundle, and
 * the reply is read as a stream inside parseResponse. The returned list is never null, though it
 * may be partial when parsing fails midway.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.util.JsonUtils;

public class ApiWimapRatingCheck extends Request {

    private String userId;
    /**
     * Comes from varargs, so it is null only when a caller passes null explicitly.
     */
    private String[] macs;

    public ApiWimapRatingCheck(String userId, String... macs) {
        this.userId = userId;
        this.macs = macs;
    }

    @Override
    public final ApiResult parseResponse() {
        boolean success = true;
        JsonReader reader = null;
        List<WimapRating> ratings = new ArrayList<>();

        String resourceUrl = String.format(Locale.US, "%s/rating/", "https://api.hotspots.example/v1");
        Bundle bundle = new Bundle(2);
        bundle.putString("id_user", userId);
        // A null array omits the mac parameter. Otherwise the MACs are joined with "|", so
        // {"a","b"} is sent as "a|b".
        if(macs != null) {
            String macsJoined = TextUtils.join("|", macs);
            bundle.putString("mac", macsJoined);
        }

        try {
            reader = get().setParams(bundle)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            success = false;
        }

        if(success && reader != null) {
            try {
                JsonParser parser = new JsonParser();
                reader.beginObject();
                int responseStatus = 0;
                JsonUtils.expectName(reader.nextName(), "status");
                responseStatus = reader.nextInt();
                // status must be the first key, and on success seekName reaches "response".
                if(responseStatus == 200) {
                    JsonUtils.seekName(reader, "response");
                    reader.beginArray();
                    while(reader.hasNext()) {
                        JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
                        // Each element must be a JSON object. Elements parsed before a failure
                        // remain in the list.
                        ratings.add(WimapRating.fromJson(jsonObject));
                    }
                    reader.endArray();
                    reader.endObject();
                } else {
                    // On a non-200 status the message is read only to advance the reader, and the
                    // result is flagged as failed.
                    JsonUtils.expectName(reader.nextName(), "message");
                    String message = reader.nextString();
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (IOException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        }

        return new ApiResult(ratings, success);
    }

}
