package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.TimedOffer;
import me.dorrera.util.JsonUtils;

/**
 * Asks Uber for the price and duration of a ride between two locations, one offer per product.
 */
public class ApiUberEstimatesPrice extends Request {

    private final Geolocation from;
    private final Geolocation to;

    public ApiUberEstimatesPrice(Geolocation from, Geolocation to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(4);
        params.putDouble("start_latitude", from.latitude);
        params.putDouble("start_longitude", from.longitude);
        params.putDouble("end_latitude", to.latitude);
        params.putDouble("end_longitude", to.longitude);
        Bundle headers = new Bundle(1);
        headers.putString("Authorization", "Token YOUR_UBER_SERVER_TOKEN");

        List<TimedOffer> offers = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            Request.Builder builder = get().setParams(params);
            builder.headers = headers;
            reader = builder.execute("https://api.uber.com/v1/estimates/price").asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during uber estimates processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                offers = new ArrayList<>();
                for (JsonElement element : response.get("prices").getAsJsonArray()) {
                    JsonObject price = element.getAsJsonObject();
                    TimedOffer offer = new TimedOffer();
                    offer.id = JsonUtils.getString(price.get("product_id"));
                    offer.price = JsonUtils.getString(price.get("estimate"));
                    // seconds
                    offer.duration = JsonUtils.getInt(price.get("duration"), 0);
                    offers.add(offer);
                }
            } catch (Exception e) {
                Logger.e(e, "error reading uber estimates response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(offers, success);
    }
}
