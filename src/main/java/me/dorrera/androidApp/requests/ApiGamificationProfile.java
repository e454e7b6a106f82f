/*
 * Fetches a user's gamification profile and builds a GamificationUser from its _payload. The
 * request runs with ignoreErrors set, and parseResponse inspects the status code itself: 200 leads
 * to JSON parsing and any other code is logged. A 404 with clearOnNotFound set first removes a
 * stored token flag and re-registers the push service through GamificationManager. Only userId is
 * written by Kryo and compared, so context and clearOnNotFound are not restored on read.
 */
package me.dorrera.androidApp.requests;

import android.content.Context;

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
import me.dorrera.androidApp.api.ApiResponse;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.util.JsonUtils;
import me.dorrera.processing.Cacheable;

public class ApiGamificationProfile extends Request implements Cacheable {

    /**
     * Needed only for the 404 reset; it may be null when clearOnNotFound is false.
     */
    private Context context;
    private String userId;
    private boolean clearOnNotFound;

    protected ApiGamificationProfile() { }

    public ApiGamificationProfile(String userId) {
        this(userId, false, null);
    }

    /**
     * The clearOnReset argument becomes clearOnNotFound. Asking for it without a context throws
     * NullPointerException at construction rather than during the reset.
     */
    public ApiGamificationProfile(String userId, boolean clearOnReset, Context context) {
        this.userId = userId;
        this.clearOnNotFound = clearOnReset;

        if (clearOnReset && context == null) {
            throw new NullPointerException();
        }

        this.context = context;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        this.userId = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
    }

    @Override
    public final ComparisonResult compare(Object second) {
        ApiGamificationProfile secondObject = (ApiGamificationProfile)second;
        if (userId.equals(secondObject.userId)) {
            return ComparisonResult.EQUAL;
        }

        return ComparisonResult.DIFFERENT;
    }

    @Override
    public final ApiResult parseResponse() {

        // only_complete=1 is appended to the path as a fixed query string.
        String apiUrl = String.format(Locale.US, "%s/gamification/%s?only_complete=1", "https://gamification-api.example/v1", userId);

        GamificationUser requestData = null;
        // Starts false, unlike in the other requests, so only the 404 reset or a 200 reply sets it
        // to true.
        boolean result = false;
        JsonReader reader = null;

        try {
            Request.Builder requestBuilder = this.get().setApiKey("gamification");
            // ignoreErrors is set before execute, and the status code is then read from the
            // response here.
            requestBuilder.ignoreErrors = true;
            ApiResponse response = requestBuilder.execute(apiUrl);

            // get status
            int statusCode = response.getStatusCode();
            if ( this.clearOnNotFound && statusCode == 404 ) {

                // reset token
                context.getSharedPreferences("pref_gamification", Context.MODE_PRIVATE).edit().remove("token_sent").apply();

                GamificationManager.getInstance(context).registerPushService();

                // result turns true but reader stays null, so the check below still returns null
                // data with false after the reset.
                result = true;
            }
            else if (statusCode != 200) {

                // bad response code
                Logger.e("gamification profile bad response code %d", statusCode);
            }
            else {

                // success
                result = true;
                // Only a 200 reply gets a reader; any other code leaves it null.
                reader = response.asJsonReader();
            }

        } catch (IOException e) {
            Logger.e("exception during user profile processing %s", e);
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching user profile");
            return new ApiResult(requestData, false);
        }

        try {

            // parser for reading the sub-objects
            JsonParser parser = new JsonParser();

            // read body of reply
            reader.beginObject();

            // check reply
            JsonUtils.expectName(reader.nextName(), "_status");
            if (!reader.nextString().equals("success")) {
                Logger.e("error given in user profile api");
                result = false;
            }
            else {
                // parse other components
                JsonUtils.seekName(reader, "_payload");

                // build user profile
                JsonObject user = parser.parse(reader).getAsJsonObject();
                // _payload must hold an object, which is parsed as a whole and converted into the
                // profile.
                requestData = GamificationUser.fromJson(user);
            }
        }
        catch (JsonParseException e) {
            Logger.e("parse error while reading user profile response %s", e);
            result = false;
        }
        catch (Exception e) {
            Logger.e("generic exception reading stream %s", e);
            result = false;
        }
        finally {
            JsonUtils.closeQuietly(reader);
        }

        // requestData is non-null only when _status was success and the payload parsed.
        return new ApiResult(requestData, result);
    }
}
