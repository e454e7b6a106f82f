package me.dorrera.androidApp.requests;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.ObjectCache;
import me.dorrera.androidApp.requests.data.PwdParams;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.util.JsonUtils;

/**
 * Looks up the networks with shared keys around a point. Whatever the answer, the lookup
 * parameters are saved for the next run (saveParams): the point as hash, the time of the last
 * successful download as fileId, the salt and stretch factor the server sent, the user token as
 * mac, the request time, the answer's status as cacheId, and the count of failed attempts since
 * the last success.
 */
public class ApiSharedPwdFind extends Request {

    private final Context context;
    private final String token;
    private final long timestamp;
    private final String version;
    private final String nonce;
    private final String latitude;
    private final String longitude;
    private final long lastDownload;
    private final boolean forceFilter;

    public ApiSharedPwdFind(Context context, String token, long timestamp, String version, String nonce,
                            String latitude, String longitude, long lastDownload, boolean forceFilter) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.timestamp = timestamp;
        this.version = version;
        this.nonce = nonce;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastDownload = lastDownload;
        this.forceFilter = forceFilter;
    }

    /**
     * Replaces the saved lookup parameters. With increment, attempts is added to the saved count
     * instead of replacing it.
     */
    public static void saveParams(String hash, long fileId, String salt, int stretchFactor, String mac, long timestamp,
                                  int cacheId, boolean increment, int attempts, long lastUsed, Context context) {
        ObjectCache store = CacheManager.getInstance(context).getStore(PwdParams.class);
        if (increment) {
            PwdParams saved = (PwdParams) store.removeFirst();
            if (saved != null) attempts += saved.flags;
        }
        store.removeUpTo(Integer.MAX_VALUE);
        store.insert(PwdParams.create(hash, fileId, salt, stretchFactor, mac, timestamp, cacheId, attempts, lastUsed));
    }

    @Override
    public final ApiResult parseResponse() {
        String resourceUrl = String.format(Locale.US, "%s/shared/find", "https://api.hotspots.example/v2");

        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        json.addProperty("ts", timestamp);
        json.addProperty("ver", version);
        json.addProperty("nonce", nonce);
        json.addProperty("lat", latitude);
        json.addProperty("lng", longitude);
        json.addProperty("since", lastDownload);
        json.addProperty("filter", forceFilter);

        List<SharedNetworkSimple> networks = null;
        boolean success = true;
        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setTimeouts(30*1000, 25*1000)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during shared key lookup processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                int status = JsonUtils.getInt(response.get("status"), 0);
                JsonObject body = JsonUtils.getJsonObject(response.get("response"));
                String hash = latitude + ";" + longitude;
                long now = System.currentTimeMillis();
                if (status == 200 && body != null) {
                    networks = new ArrayList<>();
                    for (JsonElement network : body.get("networks").getAsJsonArray()) {
                        networks.add(SharedNetworkSimple.fromJson(network.getAsJsonObject()));
                    }
                    saveParams(hash, now, JsonUtils.getString(body.get("salt")), JsonUtils.getInt(body.get("stretch"), 0),
                            token, timestamp, status, false, 0, now, context);
                } else {
                    // The failure is counted; the time of the last download stays.
                    saveParams(hash, lastDownload, null, 0, token, timestamp, status, true, 1, now, context);
                    success = false;
                }
            } catch (Exception e) {
                Logger.e(e, "error reading shared key lookup response");
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(networks, success);
    }
}
