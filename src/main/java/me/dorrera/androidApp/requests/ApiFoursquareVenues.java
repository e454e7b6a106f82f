/*
 * Fetches one Foursquare venue by id and turns the JSON reply into a FoursquareVenue wrapped in an
 * ApiResult. parseResponse builds the venue URL, the query parameters and an Accept-Language
 * header, runs a GET through the inherited builder, and then streams the reply with a JsonReader.
 * It reads meta first and reads the venue object only when meta reports code 200. The venue id is
 * the only state: read and write carry it through Kryo, and compare treats two requests with the
 * same id as equal.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class ApiFoursquareVenues extends Request implements Cacheable {

    /**
     * Venue id placed in the URL path. compare calls equals on it, so it must be non-null there.
     */
    private String venueId;

    /**
     * Leaves venueId null until read fills it in when Kryo restores an instance.
     */
    protected ApiFoursquareVenues() {

    }

    public ApiFoursquareVenues(String venueId) {
        this.venueId = venueId;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        this.venueId = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(venueId);
    }

    @Override
    public final ComparisonResult compare(Object second) {

        // The cast requires second to be an ApiFoursquareVenues; any other type throws
        // ClassCastException.
        ApiFoursquareVenues secondObject = (ApiFoursquareVenues)second;
        if (venueId.equals(secondObject.venueId)) {
            return ComparisonResult.EQUAL;
        }

        return ComparisonResult.DIFFERENT;
    }
    @Override
    public final ApiResult parseResponse() {

        // Locale.US keeps the formatting locale-independent; a venue id such as abc123 is appended
        // to the v2 base as /venues/abc123.
        String apiUrl = String.format(Locale.US, "%s/venues/%s", "https://api.foursquare.com/v2", venueId);
        Bundle queryParams = new Bundle(4);
        queryParams.putString("v",  "20140828");
        queryParams.putString("m",  "foursquare");
        queryParams.putString("client_id",      "YOUR_FOURSQUARE_CLIENT_ID");
        queryParams.putString("client_secret",  "YOUR_FOURSQUARE_CLIENT_SECRET");

        // build headers
        Bundle headers = new Bundle(1);
        // The default locale becomes a language tag plus an English fallback, so en_US gives
        // en-US;en.
        headers.putString("Accept-Language", Locale.getDefault().toString().replace('_', '-') + ";en");

        FoursquareVenue venue = null;
        JsonReader reader = null;
        boolean result = true;

        // perform request
        try {
            // headers is set on the same builder that executes, after setParams, so the request
            // carries both params and headers.
            Request.Builder requestBuilder = this.get().setParams(queryParams);
            requestBuilder.headers = headers;
            reader = requestBuilder
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during foursquare search processing");
            result = false;
        }

        // A failed or empty connection returns early with a null venue and false, before any
        // parsing starts.
        if (!result || reader == null) {
            Logger.e("error fetching foursquare");
            return new ApiResult(venue, false);
        }

        try {

            // parser for reading the sub-objects
            JsonParser parser = new JsonParser();

            // main body
            reader.beginObject();

            // meta
            JsonUtils.expectName(reader.nextName(), "meta");
            reader.beginObject();
            JsonUtils.expectName(reader.nextName(), "code");
            // "code" must be the first member of meta. Its value alone selects the branch below.
            // On a non-200 code, the next two names in meta must be errorType and then
            // errorDetail, in that order. The rest of meta is skipped.
            int responseCode = reader.nextInt();
            String errorType = null;
            String errorDetail = null;
            if (responseCode != 200) {
                JsonUtils.expectName(reader.nextName(), "errorType");
                errorType = reader.nextString();
                JsonUtils.expectName(reader.nextName(), "errorDetail");
                errorDetail = reader.nextString();
            }
            // skipObject is called right before endObject, so it must leave the reader at the end
            // of meta whatever members remain.
            JsonUtils.skipObject(reader);
            reader.endObject();

            // if success
            if (responseCode == 200) {
                // read response
                JsonUtils.seekName(reader, "response");
                // Inside response, venue must be the first name, and the parser reads that whole
                // object into a tree for FoursquareVenue.fromJson.
                reader.beginObject();

                JsonUtils.expectName(reader.nextName(), "venue");
                JsonObject object = parser.parse(reader).getAsJsonObject();
                venue = FoursquareVenue.fromJson(object);

                // Any remaining members of response are skipped before it is closed. The root is
                // closed right after, so nothing may follow response in the body, or endObject
                // throws and the result turns false.
                JsonUtils.skipObject(reader);

                // end response
                reader.endObject();

                // end main body
                reader.endObject();
            }
            else {
                // errorType and errorDetail were read from meta above.
                Logger.e("error code %d in foursquare response \"%s\": %s", responseCode, errorType, errorDetail);
                // On an error code the root object is left unfinished, the reader is closed in
                // finally and the venue stays null.
                result = false;
            }
        } catch (JsonParseException e) {
            Logger.e(e, "parse error while reading foursquare search response");
            result = false;
        } catch (IOException e) {
            Logger.e(e, "exception reading stream");
            result = false;
        }
        catch (Exception e) {
            // Any other runtime failure, such as an IllegalStateException from the reader on an
            // unexpected token, also yields false instead of propagating.
            Logger.e(e, "generic exception reading stream");
            result = false;
        } finally {
            JsonUtils.closeQuietly(reader);
        }

        // If a failure happens after fromJson, the result carries the parsed venue together with a
        // false flag.
        return new ApiResult(venue, result);
    }
}
