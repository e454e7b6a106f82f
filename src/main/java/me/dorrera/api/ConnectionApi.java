package me.dorrera.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.dorrera.database.NetworkDetails;
import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the end of a connection session whose start ConnectionStartRequest has sent. The session
 * is addressed by the server id kept in the bssid field of NetworkDetails.
 */
public final class ConnectionApi extends BaseApi {

    private Context context;
    private NetworkDetails connectionInfo;

    public ConnectionApi(Context context, NetworkDetails connectionInfo) {
        this.context = context;
        this.connectionInfo = connectionInfo;
    }

    /**
     * Builds the connection-end body. createdTime is the end time, size the duration, lastUpdate
     * the bytes exchanged and active the first-of-day flag.
     */
    private static String buildEndJson(NetworkDetails connection) {
        JSONObject jsonRoot = new JSONObject();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            jsonRoot.put("end-datetime", sdf.format(connection.createdTime));
            jsonRoot.put("duration", connection.size);
            jsonRoot.put("bytes", connection.lastUpdate);
            jsonRoot.put("isFirst", connection.active);
        } catch (JSONException e) {
            Logger.error("ApiEndConnection", "JSONException: " + e);
        }
        return jsonRoot.toString();
    }

    /**
     * Waits for the response and returns it.
     */
    public final ApiResponse sendConnection() {
        final String body = buildEndJson(this.connectionInfo);
        return super.execute(
            ApiRequest.patch(
                SdkSettings.getApiBaseUrl(),
                "/client/connection",
                body,
                "2.0",
                this.connectionInfo.bssid
            )
        );
    }

    @Override
    public final void onRequestComplete() {

    }
}
