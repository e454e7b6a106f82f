package me.dorrera.api;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import me.dorrera.settings.SdkSettings;

/**
 * Downloads the network list of one country, changed since the given time.
 */
public final class NetworksApi extends BaseApi {

    private Context context;
    private String countryCode;
    private Long timestamp;

    public NetworksApi(Context context, String countryCode, Long timestamp) {
        this.context = context;
        this.countryCode = countryCode;
        this.timestamp = timestamp;
    }

    /**
     * Returns the body, a JSON array of networks, or null when the request fails.
     */
    public final InputStream fetchNetworks() {
        ApiResponse response = super.execute(
            ApiRequest.authenticatedGet(
                SdkSettings.getApiBaseUrl(),
                "2.0/networks/" + this.countryCode,
                "?timestamp=" + this.timestamp
            )
        );
        if (!response.isSuccessful() || response.rawBody == null) {
            return null;
        }
        return new ByteArrayInputStream(response.rawBody.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final void onRequestComplete() {

    }
}
