package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.facebook.FacebookRequestError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.processing.Cacheable;

import common.ApiRequest;
import common.ApiResult;
import common.Connection;
import common.GeoUtils;
import common.JsonNode;
import common.JsonNodeArray;
import common.JsonTreeParser;
import common.ObjectSerializer;
import common.RequestMethod;
import common.SerialInput;
import common.SerialOutput;

/**
 * Cacheable Panoramio photo query for one bounding box. Two requests count as equivalent when
 * their centres are at most 150 apart in GeoUtils.distance units.
 */
public class ApiPanoramioMapGet extends ApiRequest implements Cacheable {
    private int maxResults;
    private Geobounds bounds;

    /**
     * The argument is cast without a check, so it must be another ApiPanoramioMapGet. A distance
     * of exactly 150 still counts as equivalent.
     */
    @Override
    public final int compareDistance(Cacheable cacheableObj) {
        // Requests whose centres lie far apart cannot share a cached result
        if (GeoUtils.distance(this.bounds.center, ((ApiPanoramioMapGet) cacheableObj).bounds.center) > 150.0d) {
            return Cacheable.Comparison.DIFFERENT;
        }
        return Cacheable.Comparison.EQUIVALENT;
    }

    /**
     * Leaves maxResults at 0 and bounds null until read() fills them.
     */
    protected ApiPanoramioMapGet() {
    }

    public ApiPanoramioMapGet(int maxResults, Geobounds geobounds) {
        this.maxResults = maxResults;
        this.bounds = geobounds;
    }

    @Override
    public final ApiResult fetch() {
        boolean success = true;
        Bundle bundle = new Bundle(1);
        bundle.putString("set", "public");
        bundle.putInt("from", 0);
        bundle.putInt("to", this.maxResults);
        // x is longitude and y is latitude. The south-west corner gives the minimums and the
        // north-east corner the maximums.
        bundle.putDouble("minx", this.bounds.southWest.longitude);
        bundle.putDouble("miny", this.bounds.southWest.latitude);
        bundle.putDouble("maxx", this.bounds.northEast.longitude);
        bundle.putDouble("maxy", this.bounds.northEast.latitude);
        bundle.putString("size", "original");
        Connection.ResponseReader response = null;
        try {
            Builder params = super.newRequest(RequestMethod.GET);
            params.query = super.encodeParams(bundle);
            response = super.openConnection("http://www.panoramio.com/map/get_panoramas.php").openReader();
        } catch (IOException e) {
            FacebookRequestError.u2ca.ˊ.ˋ(ApiPanoramioMapGet.class, "exception during panoramio search api processing", e);
            success = false;
        }
        List arrayList = null;
        // On any connection or parse failure the result list stays null and success is false.
        if (success && response != null) {
            try {
                new JsonTreeParser();
                JsonNode photos = JsonTreeParser.parse(response).asObject().members.get("photos");
                if (photos instanceof JsonNodeArray) {
                    arrayList = new ArrayList(((JsonNodeArray) photos).elements.size());
                    for (JsonNode node : (JsonNodeArray) photos) {
                        arrayList.add(PanoramioImage.fromJson(node.asObject()));
                    }
                } else {
                    // A missing or non-array "photos" member is handled like any other parse error
                    // by the catch below.
                    throw new IllegalStateException("This is not a JSON Array.");
                }
            } catch (Exception e2) {
                FacebookRequestError.u2ca.ˊ.ˋ(ApiPanoramioMapGet.class, "error parsing json data", e2);
                success = false;
            }
        } else {
            success = false;
        }
        return new ApiResult(arrayList, success);
    }

    @Override
    public final void write(ObjectSerializer serializer, SerialOutput output) {
        // read() must consume fields in this same order: maxResults first, then bounds.
        output.writeInt(this.maxResults);
        serializer.writeObject(output, this.bounds);
    }

    @Override
    public final void read(ObjectSerializer serializer, SerialInput input) {
        this.maxResults = input.readInt();
        this.bounds = serializer.readObject(input, Geobounds.class);
    }
}
