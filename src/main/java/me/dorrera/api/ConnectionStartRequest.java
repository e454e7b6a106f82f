/*
 * Reports the start of a Wi-Fi connection to the API with a POST. connect builds a JSON body from
 * the NetworkDetails given at construction, plus the device MAC and API key from SdkSettings. It
 * then returns the ApiResponse from BaseApi.execute.
 */
package me.dorrera.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.dorrera.database.NetworkDetails;
import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkSettings;
import me.dorrera.wifi.security.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionStartRequest extends BaseApi {

    private Context context;
    private NetworkDetails connectionInfo;

    public ConnectionStartRequest(Context context, NetworkDetails connectionInfo) {
        this.context = context;
        this.connectionInfo = connectionInfo;
    }

    /**
     * ssid is taken from the category field and bssid from the normalized name field. The position
     * object holds latitude and longitude, and isFirst copies active.
     */
    private static String buildConnectionJson(NetworkDetails connection) {
        JSONObject jsonRoot = new JSONObject();
        try {
            // date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = sdf.format(connection.updatedTime);

            // main network json
            JSONObject networkJson = new JSONObject();
            networkJson.put("ssid", connection.category);
            networkJson.put("bssid", ConnectionUtils.normalizeBssid(connection.name));

            // coordinates
            JSONObject positionJson = new JSONObject();
            positionJson.put("latitude", connection.latitude);
            positionJson.put("longitude", connection.longitude);
            networkJson.put("position", positionJson);

            jsonRoot.put("network", networkJson);

            jsonRoot.put("start-datetime", date);
            jsonRoot.put("mac-address", SdkSettings.getDeviceMac());

            JSONObject sdkJson = new JSONObject();
            sdkJson.put("key", SdkSettings.getApiKey());
            sdkJson.put("name", "1");
            sdkJson.put("description", "1");
            jsonRoot.put("sdk", sdkJson);
            jsonRoot.put("isFirst", connection.active);
        } catch (JSONException e) {
            // The exception is only logged, so the body holds just the fields added before the
            // failure.
            Logger.error("ApiStartConnection", "JSONException: " + e);
        }
        return jsonRoot.toString();
    }

    /**
     * Returns the ApiResponse from execute directly rather than taking a callback.
     */
    public final ApiResponse connect() {
        SdkSettings.getStatsLevel(this.context);
        final String body = buildConnectionJson(this.connectionInfo);
        return super.execute(
            ApiRequest.post(
                SdkSettings.getApiBaseUrl(),
                "/client/connection/",
                body,
                "2.0"
            )
        );
    }

    @Override
    public final void onRequestComplete() {

    }
}
