package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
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
import me.dorrera.androidApp.requests.data.UberProduct;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Lists the Uber products available at a location. Requests compare as their locations do.
 */
public class ApiUberProducts extends Request implements Cacheable {

    private Geolocation location;

    protected ApiUberProducts() {
        // no-arg for Kryo
    }

    public ApiUberProducts(Geolocation location) {
        this.location = location;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        return location.compare(((ApiUberProducts) other).location);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        location = kryo.readObject(input, Geolocation.class);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, location);
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(2);
        params.putDouble("latitude", location.latitude);
        params.putDouble("longitude", location.longitude);
        Bundle headers = new Bundle(1);
        headers.putString("Authorization", "Token YOUR_UBER_SERVER_TOKEN");

        List<UberProduct> products = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            Request.Builder builder = get().setParams(params);
            builder.headers = headers;
            reader = builder.execute("https://api.uber.com/v1/products").asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during uber products processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                products = new ArrayList<>();
                for (JsonElement product : response.get("products").getAsJsonArray()) {
                    products.add(UberProduct.fromJson(product.getAsJsonObject()));
                }
            } catch (Exception e) {
                Logger.e(e, "error reading uber products response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(products, success);
    }
}
