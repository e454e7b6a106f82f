/*
 * Fetches a leaderboard for one target and scope and merges the top entries with the requesting
 * player's own entries into one list of GamificationLeaderboardItem. parseResponse sends type,
 * limit and top as query parameters, checks _status, and then streams the _payload object: first
 * its top array, then its player array. A player row whose position already appears among the top
 * rows is dropped, so it never repeats a top position. Kryo read and write, and compare, use
 * targetId and scopeType only.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.util.JsonUtils;
import me.dorrera.processing.Cacheable;

public class ApiGamificationLeaderboard extends Request implements Cacheable {

    /**
     * Scope names available to callers as scopeType values.
     */
    public static final String[] scopes = {"country", "place_id", "friends"};

    /**
     * targetId forms the URL path and scopeType the type parameter; compare calls equals on both,
     * so both must be non-null there.
     */
    private String targetId, scopeType;
    /**
     * Set to 10 by the public constructor and sent as the limit parameter.
     */
    private int limit;

    protected ApiGamificationLeaderboard() { }

    public ApiGamificationLeaderboard(String targetId, String scopeType) {
        this.targetId = targetId;
        this.scopeType = scopeType;
        this.limit = 10;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        this.targetId = input.readString();
        this.scopeType = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(targetId);
        output.writeString(scopeType);
    }

    @Override
    public final ComparisonResult compare(Object second) {
        // Requests with the same scope and target compare equal, and limit is not part of the
        // comparison. The cast requires second to be this type.
        ApiGamificationLeaderboard secondObject = (ApiGamificationLeaderboard)second;
        if (scopeType.equals(secondObject.scopeType) && targetId.equals(secondObject.targetId)) {
            return ComparisonResult.EQUAL;
        }

        return ComparisonResult.DIFFERENT;
    }

    @Override
    public final ApiResult parseResponse() {

        String apiUrl = String.format(Locale.US, "%s/gamification/%s/leaderboard", "https://gamification-api.example/v1", targetId);

        List<GamificationLeaderboardItem> requestData = new ArrayList<>();
        JsonReader reader = null;

        boolean result = true;

        Bundle queryParams = new Bundle(2);
        queryParams.putString("type", scopeType);
        queryParams.putString("limit", String.valueOf(limit));
        // top is always sent as true.
        queryParams.putString("top", "true");

        // perform request
        try {
            reader = this.get()
                    .setParams(queryParams)
                    .setApiKey("gamification")
                    .execute(apiUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during leaderboard api processing");
            result = false;
        }

        if (!result || reader == null) {
            Logger.e("error fetching leaderboard");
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
                Logger.e("error given in leaderboard api.");
                result = false;
            }
            else {
                // parse other components
                JsonUtils.seekName(reader, "_payload");

                // start reading payload
                reader.beginObject();

                // read top players
                JsonUtils.expectName(reader.nextName(), "top");

                // parse all top entries
                reader.beginArray();

                // Positions seen in the top array, used to drop player rows that are already
                // shown.
                Set<Integer> distinctPositions = new HashSet<>();
                while (reader.hasNext()) {
                    // Each top entry is parsed as a whole object and converted together with
                    // scopeType.
                    GamificationLeaderboardItem user = GamificationLeaderboardItem.fromJson(scopeType, parser.parse(reader).getAsJsonObject());
                    distinctPositions.add(user.position);
                    requestData.add(user);
                }

                // After top the next name must be player, so the two arrays are expected in that
                // order, top first.
                reader.endArray();

                // read player
                JsonUtils.expectName(reader.nextName(), "player");

                // add player entries not already listed among the top ones
                reader.beginArray();

                while (reader.hasNext()) {
                    JsonObject user = parser.parse(reader).getAsJsonObject();
                    GamificationLeaderboardItem player = GamificationLeaderboardItem.fromJson(scopeType, user);
                    // With top positions 1 to 10, a player row at position 3 is skipped, while one
                    // at position 25 is appended after the top rows.
                    if (!distinctPositions.contains(player.position)) {
                        requestData.add(player);
                    }
                }

                reader.endArray();
                // Closes _payload only; the root object is left open, and the reader is closed in
                // finally.
                reader.endObject();
            }
        }
        catch (JsonParseException e) {
            Logger.e("parse error while reading leaderboard response %s", e);
            result = false;
        }
        catch (Exception e) {
            Logger.e("generic exception reading stream %s", e);
            result = false;
        }
        finally {
            JsonUtils.closeQuietly(reader);
        }


        // After a failure partway through, the list returned with false may already hold some
        // rows.
        return new ApiResult(requestData, result);
    }
}
