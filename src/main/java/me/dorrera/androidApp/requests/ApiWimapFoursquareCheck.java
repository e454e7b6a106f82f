/*
 * Asks the server which Foursquare venue bindings exist for one user and one or more MACs. It
 * posts them as JSON and collects each element of the reply's response array into a
 * WimapVenueBind. As a Cacheable, compare decides when two checks count as the same, and write and
 * read persist userId and macs with Kryo. That lets a cached instance be rebuilt through the
 * no-argument constructor.
 */
package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class ApiWimapFoursquareCheck extends Request implements Cacheable {

    /**
     * Taken from DorreraUser.cacheKey(). It is sent as id_user and also handed to every parsed
     * WimapVenueBind.
     */
    private String userId;
    private String[] macs;

    /**
     * Leaves both fields null until read fills them from a Kryo input.
     */
    protected ApiWimapFoursquareCheck() { }

    public ApiWimapFoursquareCheck(DorreraUser dorreraUser, String... macs) {
        this.userId = dorreraUser.cacheKey();
        this.macs = macs;
    }

    /**
     * Returns EQUAL only for the same user with exactly one MAC on each side, and the same MAC.
     * For example, ("u", ["a"]) against ("u", ["a"]) is EQUAL, but ("u", ["a","b"]) against an
     * identical request is DIFFERENT. Any other type of object throws a ClassCastException at the
     * cast.
     */
    @Override
    public final ComparisonResult compare(Object otherObject) {
        ApiWimapFoursquareCheck other = (ApiWimapFoursquareCheck) otherObject;
        if(userId.equals(other.userId) && macs.length == 1 && other.macs.length == 1 && macs[0].equals(other.macs[0])) {
            return ComparisonResult.EQUAL;
        } else {
            return ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public final ApiResult parseResponse() {
        boolean success = true;
        JsonReader reader = null;
        // Created before the request, so even a failed result carries a non-null list, which may
        // be partly filled if parsing stopped midway.
        List<WimapVenueBind> venueBinds = new ArrayList<>();

        String resourceUrl = String.format(Locale.US, "%s/fsq/check", "https://api.hotspots.example/v1");
        // Each MAC becomes one string element of the "mac" array, in the order given.
        JsonArray macsArray = new JsonArray();
        for(String mac : macs)
            macsArray.add(new JsonPrimitive(mac));
        JsonObject json = new JsonObject();
        json.addProperty("id_user", userId);
        json.add("mac", macsArray);

        String postJson = new Gson().toJson(json);

        // Unlike the posting requests that call setTimeouts and setRetries, this call sets
        // neither.
        try {
            reader = post().contentType("application/json")
                    .body(postJson)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            success = false;
        }

        if(success && reader != null) {
            try {
                JsonParser parser = new JsonParser();
                // The reply must open with status as its first key.
                reader.beginObject();
                int responseStatus = 0;
                JsonUtils.expectName(reader.nextName(), "status");
                responseStatus = reader.nextInt();
                if(responseStatus == 200) {
                    // seekName is used to get from the status value to the "response" key.
                    JsonUtils.seekName(reader, "response");
                    reader.beginArray();
                    while(reader.hasNext()) {
                        // Each array element is parsed into a tree and must be a JSON object, or
                        // the call throws and ends with failure.
                        JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
                        venueBinds.add(WimapVenueBind.fromJson(userId, jsonObject));
                    }
                    reader.endArray();
                    reader.endObject();
                } else {
                    // On a non-200 status, the next key must be message. It is read only to
                    // advance the reader, and the result is flagged as failed.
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

        return new ApiResult(venueBinds, success);
    }

    /**
     * The field order here, a string then the array, must match the order in read.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        kryo.writeObject(output, macs);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        macs = kryo.readObject(input, String[].class);
    }

}
