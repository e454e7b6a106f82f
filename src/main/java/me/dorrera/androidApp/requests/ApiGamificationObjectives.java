/*
 * Loads the list of gamification objectives in the device language and returns them as
 * GamificationObjective items. The request has no state of its own: read and write are empty, and
 * compare answers EQUAL for every argument, so any two instances compare equal. parseResponse puts
 * the default locale's language into the lang query parameter and checks _status. It then takes
 * the next name as _payload and reads its value as an array of objects.
 */
package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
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
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.util.JsonUtils;
import me.dorrera.processing.Cacheable;

public class ApiGamificationObjectives extends Request implements Cacheable {

    public ApiGamificationObjectives() {

    }

    @Override
    public final ComparisonResult compare(Object second) {
        // There are no fields to compare, so every pair is equal, and the argument is not cast.
        return ComparisonResult.EQUAL;
    }

    @Override
    public final ApiResult parseResponse() {
        // getLanguage gives only the language code, such as de for a German locale, so the region
        // is dropped.
        String userLang = Locale.getDefault().getLanguage();
        // The language is placed directly into the query string rather than passed through a
        // params bundle.
        String apiUrl = String.format(Locale.US, "%s/gamification/objectives?lang=%s", "https://gamification-api.example/v1", userLang);

        List<GamificationObjective> requestData = new ArrayList<>();
        JsonReader reader = null;

        boolean result = true;

        // perform request
        try {
            reader = this.get()
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e("exception during objectives api processing: %s", e);
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching ApiGamifcationObjectives");
            return new ApiResult(requestData, false);
        }

        try {

            // parser for reading the sub-objects
            JsonParser parser = new JsonParser();

            // read body of reply
            reader.beginObject();

            // check reply
            JsonUtils.expectName(reader.nextName(), "_status");
            // Unlike the feed and profile requests, which use seekName, here the very next name
            // after _status is passed to expectName as _payload.
            if (!"success".equals(reader.nextString())) {
                Logger.e("error given in ApiGamifcationObjectives");
                result = false;
            }
            else {
                // parse other components
                JsonUtils.expectName(reader.nextName(), "_payload");

                // parse all objectives
                reader.beginArray();

                // Each array element is read as a whole object and added in order; an empty array
                // gives an empty list with true.
                while (reader.hasNext()) {
                    JsonObject optionElement = parser.parse(reader).getAsJsonObject();
                    GamificationObjective obj = GamificationObjective.fromJson(optionElement);
                    requestData.add(obj);
                }

                reader.endArray();
            }
        }
        catch (JsonParseException e) {
            Logger.e("parse error while reading objectives response: %s", e);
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

    /**
     * Nothing is serialized because the request carries no fields, and the language is read again
     * on each parseResponse.
     */
    @Override
    public void read(Kryo kryo, Input input) {

    }

    @Override
    public void write(Kryo kryo, Output output) {

    }
}
