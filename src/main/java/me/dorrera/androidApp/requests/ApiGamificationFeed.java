/*
 * Downloads the gamification event feed for one user and converts each payload entry into an
 * ObjectiveEvent. parseResponse GETs the feed with the gamification API key and checks that the
 * first member of the reply is _status with the value success. It then reads the _payload value as
 * one array and maps its objects in order. The list in the ApiResult is empty on any failure
 * before the loop, and may be partly filled if a later entry fails.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.ObjectiveEvent;
import me.dorrera.util.JsonUtils;

public class ApiGamificationFeed extends Request {

    private String userId;

    public ApiGamificationFeed(String userId) {
        this.userId = userId;
    }

    @Override
    public final ApiResult parseResponse() {

        String apiUrl = String.format(Locale.US, "%s/gamification/%s/feed", "https://gamification-api.example/v1", userId);

        // The list is created up front, so even failed results carry a non-null, possibly empty
        // list.
        List<ObjectiveEvent> requestData = new ArrayList<>();
        JsonReader reader = null;

        boolean result = true;

        // perform request
        try {
            reader = this.get()
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during feed api processing");
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching feed");
            return new ApiResult(requestData, false);
        }

        try {
            // parser for reading the sub-objects
            JsonParser parser = new JsonParser();

            // read body of reply
            reader.beginObject();

            // check reply
            JsonUtils.expectName(reader.nextName(), "_status");
            // _status must be the first name in the body; any value other than success stops
            // before the payload is read.
            if (!reader.nextString().equals("success")) {
                Logger.e("error given in feed.");
                result = false;
            }
            else {
                // parse other components
                JsonUtils.seekName(reader, "_payload");

                // parse reads the whole value at the reader's position, so the payload must be a
                // JSON array; getAsJsonArray throws otherwise and the result becomes false.
                JsonArray events = parser.parse(reader).getAsJsonArray();
                events = JsonUtils.getJsonArray(events);

                // parse events
                for (int i = 0; i < events.size(); ++i) {
                    // Each element must be an object, and entries are added in array order.
                    ObjectiveEvent userEvent = ObjectiveEvent.fromJson( events.get(i).getAsJsonObject() );
                    requestData.add(userEvent);
                }
            }

        }
        catch (JsonParseException e) {
            Logger.e("parse error while reading feed response: %s", e);
            result = false;
        }
        catch (Exception e) {
            Logger.e("generic exception reading stream: %s", e);
            result = false;
        }
        finally {
            JsonUtils.closeQuietly(reader);
        }


        return new ApiResult(requestData, result);

    }
}
