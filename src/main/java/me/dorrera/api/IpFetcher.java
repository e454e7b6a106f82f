/*
 * Fetches the device's public IP with a blocking GET on the calling thread, using a new OkHttp
 * client for each call. The body text goes to rawBody; on an I/O error the result wraps a null
 * response, so statusCode is 0 and isSuccessful is false.
 */
package me.dorrera.api;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;

import me.dorrera.logging.Logger;

public final class IpFetcher extends BaseApi {
    public static ApiResponse fetchPublicIp() {
        OkHttpClient client = new OkHttpClient();

        ApiRequest request = ApiRequest.get("http://ipecho.net/plain");
        ApiResponse response = null;

        try {
            Response res = client.newCall(request.request).execute();

            // failed and json are never set here, so callers judge the result by statusCode,
            // isSuccessful and rawBody.
            response = new ApiResponse(res);
            if (res.body() != null) {
                response.rawBody = res.body().string();
            }
        } catch (IOException e) {
            Logger.error("Api", "executeAndWait error: " + e);
            e.printStackTrace();
            response = new ApiResponse(null);
        }

        return response;
    }

    @Override public void onRequestComplete() {

    }
}
