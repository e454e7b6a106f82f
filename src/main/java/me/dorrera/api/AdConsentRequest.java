/*
 * Sends the user's ad-consent answer to the API and keeps it pending in SdkSettings until the
 * server confirms it. accept and revoke share one pattern. Without an advertising ID, they only
 * start an ID fetch and store a marker answer and a response timestamp. With an ID, they settle
 * the timestamp, build a JSON body and enqueue a request to the "track" endpoint. On status 200
 * the pending answer is cleared, the send is recorded and ServiceHolder.controller is asked to
 * connect. Otherwise the body and timestamp are stored so the answer stays pending.
 */
package me.dorrera.api;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import me.dorrera.cache.ServiceHolder;
import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdConsentRequest
    extends BaseApi {

    private Context context;
    private String adsId;
    /**
     * Milliseconds since the epoch of the answer; 0 means not given, and accept or revoke then
     * fills it in.
     */
    long timestamp;

    public AdConsentRequest(Context context, long timestamp, String adsId) {
        this.context = context;
        this.timestamp = timestamp;
        this.adsId = adsId;
    }

    private String buildAcceptedJson() {
        JSONObject json = new JSONObject();

        // Dates are formatted in UTC with milliseconds and a zone offset. The fixed locale keeps
        // digits independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ITALY);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = sdf.format(this.timestamp);

        if (this.context == null) {
            this.context = SdkSettings.getContext();
        }

        // JSON errors are only printed, so the returned body may lack fields.
        try {
            json.put("ads_id", this.adsId);
            json.put("accepted_date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private String buildRevokedJson() {
        JSONObject json = new JSONObject();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ITALY);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = sdf.format(this.timestamp);

        try {
            json.put("revoked_date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public final void accept() {
        // Without an advertising ID, no request is made. The ID fetch is started, and a response
        // timestamp is recorded only if none is stored yet: the given one if positive, else now.
        // The literal marker is then saved as the pending answer.
        if (this.adsId.isEmpty()) {
            SdkIdentity.fetchAdvertisingId();
            if (SdkSettings.getResponseTimestamp() == 0 && timestamp == 0) {
                SdkSettings.setResponseTimestamp(System.currentTimeMillis());
            } else if (SdkSettings.getResponseTimestamp() == 0 && timestamp > 0) {
                SdkSettings.setResponseTimestamp(timestamp);
            }
            SdkSettings.setPositiveResponse("positive");
        } else {
            // With no stored and no given timestamp, now is used and stored. A given timestamp is
            // kept; otherwise the stored one is reused. For example, a given 0 and a stored 1000
            // yield 1000.
            if (SdkSettings.getResponseTimestamp() == 0 && timestamp == 0) {
                timestamp = System.currentTimeMillis();
                SdkSettings.setResponseTimestamp(timestamp);
            } else if (timestamp == 0) {
                timestamp = SdkSettings.getResponseTimestamp();
            }
            final String body = buildAcceptedJson();
            // accept sends the body with a PUT; revoke uses PATCH and also passes the advertising
            // ID.
            super.enqueue(
                    ApiRequest.put(SdkSettings.getApiBaseUrl(), "track", body, ""),
                    new Callback() {
                        @Override
                        public final void onResponse(Call call, Response response) {
                            // Only status 200 clears the pending answer. Any other value, or an
                            // IOException, stores the body and timestamp so the answer stays
                            // pending.
                            if (response.code() == 200) {
                                SdkSettings.setResponseSent();
                                SdkSettings.setPositiveResponse(null);
                                if (
                                    ServiceHolder.controller != null) {
                                    ServiceHolder.controller.connect();
                                }
                            } else {
                                SdkSettings.setPositiveResponse(body);
                                SdkSettings.setResponseTimestamp(timestamp);
                            }
                        }

                        @Override
                        public final void onFailure(Call call, IOException e) {
                            SdkSettings.setPositiveResponse(body);
                            SdkSettings.setResponseTimestamp(timestamp);
                        }
                    }
            );
        }
    }

    public final void revoke() {
        // Mirrors accept but stores the negative marker.
        if (this.adsId.isEmpty()) {
            SdkIdentity.fetchAdvertisingId();
            if (SdkSettings.getResponseTimestamp() == 0 && timestamp == 0) {
                SdkSettings.setResponseTimestamp(System.currentTimeMillis());
            } else if (SdkSettings.getResponseTimestamp() == 0 && timestamp > 0) {
                SdkSettings.setResponseTimestamp(timestamp);
            }
            SdkSettings.setNegativeResponse("negative");
        } else {
            if (SdkSettings.getResponseTimestamp() == 0 && timestamp == 0) {
                timestamp = System.currentTimeMillis();
                SdkSettings.setResponseTimestamp(timestamp);
            } else if (timestamp == 0) {
                timestamp = SdkSettings.getResponseTimestamp();
            }

            final String body = buildRevokedJson();

            super.enqueue(
                    ApiRequest.patch(SdkSettings.getApiBaseUrl(), "track", body, "", this.adsId),
                    new Callback() {
                        @Override
                        public final void onResponse(Call call, Response response) {
                            if (response.code() == 200) {
                                SdkSettings.setResponseSent();
                                SdkSettings.setNegativeResponse(null);
                                if (
                                    ServiceHolder.controller != null) {
                                    ServiceHolder.controller.connect();
                                }
                            } else if (response.code() != 404) {
                                SdkSettings.setNegativeResponse(body);
                                SdkSettings.setResponseTimestamp(timestamp);
                            }
                        }

                        @Override
                        public final void onFailure(Call call, IOException e) {
                            SdkSettings.setNegativeResponse(body);
                            SdkSettings.setResponseTimestamp(timestamp);
                        }
                    }
            );
        }
    }

    /**
     * Left empty because both calls handle completion in their own callbacks.
     */
    @Override
    public final void onRequestComplete() {

    }
}
