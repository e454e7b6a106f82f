/*
 * Queries the Panoramio map endpoint for public photos inside a bounding box and turns the JSON
 * "photos" array into PanoramioImage objects. As a cacheable request, compare decides whether two
 * requests can share a result, while write and read persist maxResults and bounds through Kryo in
 * matching order. parseResponse returns an ApiResult whose success is false when the request, the
 * parse or any single photo conversion fails.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.processing.Cacheable;

/**
 * Cacheable Panoramio photo query for one bounding box. Two requests count as equivalent when
 * their centres are at most 150 apart in GeoMath.distance units.
 */
public class ApiPanoramioMapGet extends Request implements Cacheable {
    private int maxResults;
    private Geobounds bounds;

    /**
     * The argument is cast without a type check, so it must be another ApiPanoramioMapGet;
     * maxResults is not compared, so requests that differ only in their limit count as equal.
     * Example: centres 100 apart give EQUAL, 200 apart give DIFFERENT.
     */
    @Override
    public final ComparisonResult compare(Object cacheableObj) {
        // Requests whose centres lie far apart cannot share a cached result
        if (GeoMath.distance(this.bounds.center, ((ApiPanoramioMapGet) cacheableObj).bounds.center) > 150.0d) {
            return ComparisonResult.DIFFERENT;
        }
        return ComparisonResult.EQUAL;
    }

    /**
     * Leaves both fields unset; read fills them when an instance is restored from serialized data.
     */
    protected ApiPanoramioMapGet() {
    }

    public ApiPanoramioMapGet(int maxResults, Geobounds geobounds) {
        this.maxResults = maxResults;
        this.bounds = geobounds;
    }

    @Override
    public final ApiResult parseResponse() {
        boolean success = true;
        Bundle bundle = new Bundle(1);
        bundle.putString("set", "public");
        bundle.putInt("from", 0);
        bundle.putInt("to", this.maxResults);
        // Longitudes go to the x keys and latitudes to the y keys, with the southwest corner as
        // the minimum and the northeast corner as the maximum.
        bundle.putDouble("minx", this.bounds.southwest.longitude);
        bundle.putDouble("miny", this.bounds.southwest.latitude);
        bundle.putDouble("maxx", this.bounds.northeast.longitude);
        bundle.putDouble("maxy", this.bounds.northeast.latitude);
        bundle.putString("size", "original");
        JsonReader response = null;
        try {
            Builder params = get();
            params.setParams(bundle);
            response = params.execute("http://www.panoramio.com/map/get_panoramas.php").asJsonReader();
        } catch (IOException e) {
            Logger.error(e, "exception during panoramio search api processing");
            success = false;
        }
        List arrayList = null;
        if (success && response != null) {
            try {
                new JsonParser();
                // The whole body is parsed into a tree and only its "photos" member is used; a
                // missing member yields null and is rejected below.
                JsonElement photos = JsonParser.parseReader(response).getAsJsonObject().get("photos");
                if (photos instanceof JsonArray) {
                    arrayList = new ArrayList(((JsonArray) photos).size());
                    for (JsonElement node : (JsonArray) photos) {
                        arrayList.add(PanoramioImage.fromJson(node.getAsJsonObject()));
                    }
                } else {
                    // Thrown into the surrounding catch, so a missing or non-array "photos" ends
                    // with success false and a null list.
                    throw new IllegalStateException("This is not a JSON Array.");
                }
            } catch (Exception e2) {
                // If one photo fails to convert, the partly filled list is still returned, now
                // with success false.
                Logger.error(e2, "error parsing json data");
                success = false;
            }
        } else {
            success = false;
        }
        // Closed whether or not parsing succeeded; a close error is only logged and does not
        // change success.
        if (response != null) {
            try {
                response.close();
            } catch (IOException e3) {
                Logger.error(e3, "error closing panoramio response");
            }
        }
        return new ApiResult(arrayList, success);
    }

    @Override
    public final void write(Kryo serializer, Output output) {
        // Field order here must match read: the int first, then the bounds object.
        output.writeInt(this.maxResults);
        serializer.writeObject(output, this.bounds);
    }

    @Override
    public final void read(Kryo serializer, Input input) {
        this.maxResults = input.readInt();
        this.bounds = serializer.readObject(input, Geobounds.class);
    }
}
