package me.dorrera.androidApp.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.util.JsonUtils;

/**
 * Posts one speed test result of a network. The place (coordinates, city, area, country) is sent
 * only when the test was geocoded; delayed marks a result sent after the test ended.
 */
public class ApiWimapSpeedAdd extends Request {

    private final String userId;
    private final String mac;
    private final String ssid;
    private final int download;
    private final int upload;
    private final int latency;
    private final boolean delayed;
    private boolean located;
    private double latitude;
    private double longitude;
    private String city;
    private String area;
    private String country;

    public ApiWimapSpeedAdd(String userId, String mac, String ssid, int download, int upload, int latency, boolean delayed) {
        this.userId = userId;
        this.mac = mac;
        this.ssid = ssid;
        this.download = download;
        this.upload = upload;
        this.latency = latency;
        this.delayed = delayed;
    }

    public ApiWimapSpeedAdd(String userId, String mac, double latitude, double longitude, String ssid, int download,
                            int upload, int latency, String city, String area, String country, boolean delayed) {
        this(userId, mac, ssid, download, upload, latency, delayed);
        this.located = true;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.area = area;
        this.country = country;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/speed", "https://api.hotspots.example/v1");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", userId);
        json.addProperty("mac", mac);
        json.addProperty("ssid", ssid);
        // kbit/s and milliseconds
        json.addProperty("download", download);
        json.addProperty("upload", upload);
        json.addProperty("latency", latency);
        json.addProperty("delayed", delayed);
        if (located) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", latitude);
            location.addProperty("lng", longitude);
            location.addProperty("city", city);
            location.addProperty("area", area);
            location.addProperty("country", country);
            json.add("location", location);
        }

        JsonReader reader = null;
        try {
            reader = post().body(json.toString())
                    .contentType("application/json")
                    .setTimeouts(30*1000, 25*1000)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch (IOException e) {
            Logger.e(e, "exception during speed add processing");
            success = false;
        }

        if (success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                if (result.status != 200) {
                    Logger.e("error in speed add api: %s", result);
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        } else {
            success = false;
        }

        return new ApiResult(result, success);
    }
}
