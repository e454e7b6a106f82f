package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.MyStatsDaily;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Reads the day-by-day statistics of a venue between two times (milliseconds), the earlier first.
 * Requests for the same venue and days compare EQUAL.
 */
public class ApiMyStatsDaily extends Request implements Cacheable {

    private String venueId;
    private long from;
    private long to;

    protected ApiMyStatsDaily() {
        // no-arg for Kryo
    }

    public ApiMyStatsDaily(String venueId, long from, long to) {
        this.venueId = venueId;
        this.from = from;
        this.to = to;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        ApiMyStatsDaily that = (ApiMyStatsDaily) other;
        return venueId.equals(that.venueId) && from == that.from && to == that.to
                ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        venueId = input.readString();
        from = input.readLong();
        to = input.readLong();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(venueId);
        output.writeLong(from);
        output.writeLong(to);
    }

    @Override
    public final ApiResult parseResponse() {
        MyStatsDaily stats = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/my/venue/%s/stats/daily", "https://api.hotspots.example/v1", venueId);
        Bundle params = new Bundle(2);
        // seconds
        params.putLong("from", from / 1000);
        params.putLong("to", to / 1000);

        JsonReader reader = null;
        try {
            reader = get().setParams(params)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during venue daily stats processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                // "status" comes first; after a 200 the "response" array holds one entry per day.
                reader.beginObject();
                JsonUtils.expectName(reader.nextName(), "status");
                int code = reader.nextInt();
                if (code == 200) {
                    JsonUtils.seekName(reader, "response");
                    stats = MyStatsDaily.fromJsonStream(venueId, reader);
                } else {
                    Logger.e("venue daily stats api returned with code %d", code);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading venue daily stats response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(stats, success);
    }
}
