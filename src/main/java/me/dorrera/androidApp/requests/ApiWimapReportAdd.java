/*
 * Submits a user's report about a network as a JSON POST and parses the reply into an ApiResponse.
 * The network is identified by its BSSID in dashed form, with optional SSID, password, source and
 * coordinates. The long constructor fills every field, while the short one sets only user, MAC and
 * report, so the optional keys are left out of the body. Success is false when the POST or the
 * parse throws, or when the status is not 200.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.JsonUtils;

public class ApiWimapReportAdd extends Request {

    private String userId;
    private String mac;
    private String report;
    private String ssid;
    private String password;
    private String source;
    private double longitude;
    private double latitude;

    /**
     * Takes longitude before latitude. The MAC is converted by NetworkUtils.toDashedBssid before
     * it is stored.
     */
    public ApiWimapReportAdd(String userId, String mac, String report, String ssid, String password, String source, double longitude, double latitude) {
        this.userId = userId;
        this.mac = NetworkUtils.toDashedBssid(mac);
        this.report = report;
        this.ssid = ssid;
        this.password = password;
        this.source = source;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * ssid, password and source stay null and both coordinates stay 0, so none of them reach the
     * body.
     */
    public ApiWimapReportAdd(DorreraUser dorreraUser, WimapNetwork wimapNetwork, String report) {
        this.userId = dorreraUser.cacheKey();
        this.mac = NetworkUtils.toDashedBssid(wimapNetwork.bssid);
        this.report = report;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        String resourceUrl = String.format(Locale.US, "%s/report", "https://api.hotspots.example/v2");

        JsonObject json = new JsonObject();
        json.addProperty("id_user", userId);
        json.addProperty("mac", mac);
        json.addProperty("report", report);
        if(ssid != null) json.addProperty("ssid", ssid);
        // A coordinate of exactly 0 counts as unset and is left out, so a point on the equator
        // would send no lat key.
        if(latitude != 0) json.addProperty("lat", latitude);
        if(longitude != 0) json.addProperty("lng", longitude);
        if(source != null) json.addProperty("source", source);
        if(password != null) json.addProperty("password", password);
        String postJson = new Gson().toJson(json);

        JsonReader reader = null;
        try {
            // Allows 50 and 45 seconds for the two timeouts, with one retry.
            reader = post().body(postJson)
                    .contentType("application/json")
                    .setTimeouts(50*1000, 45*1000)
                    .setRetries(1)
                    .setApiKey("wimap")
                    .execute(resourceUrl)
                    .asJsonReader();
        } catch(IOException e) {
            success = false;
        }

        if(success && reader != null) {
            try {
                result = ApiResponse.parse(reader);
                // A non-200 reply is logged and still returned, flagged as failed.
                if (result.status != 200) {
                    Logger.e("error in report api. %s", result);
                    success = false;
                }
            } catch (JsonParseException e) {
                success = false;
            } catch (Exception e) {
                success = false;
            } finally {
                JsonUtils.closeQuietly(reader);
            }
        }

        return new ApiResult(result, success);
    }

}
