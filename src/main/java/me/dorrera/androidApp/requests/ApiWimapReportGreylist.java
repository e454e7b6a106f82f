/*
 * Sends a verdict about a network's password to a greylist endpoint, choosing approve or reject
 * from the action string. The body holds the network's dashed BSSID and any known SSID, password
 * and coordinates. parseResponse returns the parsed ApiResponse. Success depends only on whether
 * the POST and the parsing complete, not on the reply's status.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.JsonUtils;

public class ApiWimapReportGreylist extends Request {

    private String mac;
    private String ssid;
    private String password;
    private String action;
    private double latitude;
    private double longitude;

    /**
     * Takes latitude before longitude, the reverse of the long ApiWimapReportAdd constructor.
     */
    public ApiWimapReportGreylist(String bssid, String action, String ssid, String password, double latitude, double longitude) {
        this.mac = NetworkUtils.toDashedBssid(bssid);
        this.ssid = ssid;
        this.password = password;
        this.action = action;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final ApiResult parseResponse() {
        ApiResponse result = null;
        boolean success = true;

        // Only the exact string "correct_password" selects approve; any other action posts to
        // reject. A null action throws here.
        String ref = action.equals("correct_password") ? "approve" : "reject";
        String resourceUrl = String.format(Locale.US, "%s/greylist/%s", "https://api.hotspots.example/v2", ref);

        JsonObject json = new JsonObject();
        json.addProperty("mac", mac);
        if(ssid != null) json.addProperty("ssid", ssid);
        // Zero coordinates are omitted, as are a null ssid and a null password.
        if(latitude != 0) json.addProperty("lat", latitude);
        if(longitude != 0) json.addProperty("lng", longitude);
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
                // The reply status is not checked, so a caller must read result.status to tell an
                // accepted verdict from a rejected one.
                result = ApiResponse.parse(reader);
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
