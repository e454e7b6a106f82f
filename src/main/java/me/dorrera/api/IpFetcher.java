package me.dorrera.api;

import d.ab;
import d.w;
import d.y;

import java.io.IOException;

import me.dorrera.logging.Logger;

public final class IpFetcher extends BaseApi {
    /**
     * Never returns null. On an I/O error it returns a response wrapping null, whose isSuccessful
     * is false and statusCode is 0.
     */
    public static ApiResponse fetchPublicIp() {
        w client = new w();

        ApiRequest request = ApiRequest.get("http://ipecho.net/plain");
        ApiResponse response = null;

        try {
            ab res = y.a(client, request.request, false).a();

            response = new ApiResponse(res);
            if (res.g != null) {
                response.rawBody = res.g.d();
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
