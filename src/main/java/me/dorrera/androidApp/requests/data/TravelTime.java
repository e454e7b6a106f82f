/*
 * Wraps one travel time in minutes read from "travel_time_minutes", passing 0 to JsonUtils.getInt
 * as the fallback value.
 */
package me.dorrera.androidApp.requests.data;

import com.google.gson.JsonObject;

import me.dorrera.util.JsonUtils;

public final class TravelTime {
    public int minutes;

    protected TravelTime() {}

    public static TravelTime fromJson(final JsonObject o) {
        final TravelTime r = new TravelTime();

        r.minutes = JsonUtils.getInt(o.get("travel_time_minutes"), 0);

        return r;
    }
}
