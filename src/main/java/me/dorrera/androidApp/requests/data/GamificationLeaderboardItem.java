/*
 * Holds one user's row on a leaderboard, parsed from Gson JSON with a leaderboard id passed in by
 * the caller, and cached through Kryo. A row is identified by the leaderboard id together with the
 * user id.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class GamificationLeaderboardItem implements Cacheable {
    private String leaderboardId;
    public String userId;
    public String username;
    public int points;
    public int position;

    protected GamificationLeaderboardItem() {}

    public static GamificationLeaderboardItem fromJson(String leaderboardId, JsonObject itemJson) {
        final GamificationLeaderboardItem item = new GamificationLeaderboardItem();
        // The leaderboard id is not in the item JSON; the caller supplies it, so rows from
        // different leaderboards stay apart in the cache.
        item.leaderboardId = leaderboardId;
        item.userId = itemJson.get("id").getAsString();
        // id and position are required; username may be null and points default to 0.
        item.username = JsonUtils.getString(itemJson.get("username"));
        item.points = JsonUtils.getInt(itemJson.get("points"), 0);
        item.position = itemJson.get("position").getAsInt();
        return item;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final GamificationLeaderboardItem item = (GamificationLeaderboardItem) value;
        // The same user on two leaderboards gives two DIFFERENT rows, while a new score on the
        // same board compares EQUAL.
        return leaderboardId.equals(item.leaderboardId) && userId.equals(item.userId) ?
                ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Read order mirrors write: leaderboard id, user id, username, points, position.
        leaderboardId = input.readString();
        userId = input.readString();
        username = input.readString();
        points = input.readInt();
        position = input.readInt();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(leaderboardId);
        output.writeString(userId);
        output.writeString(username);
        output.writeInt(points);
        output.writeInt(position);
    }
}
