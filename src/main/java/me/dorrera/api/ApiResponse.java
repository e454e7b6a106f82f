/*
 * Wraps an OkHttp response. parse reads the body once into rawBody and, when it is valid JSON,
 * into json, then sets failed from the status code. The wrapped response may be null, as IpFetcher
 * produces after an I/O error, so the accessors then return an empty header set, false and 0.
 */
package me.dorrera.api;

import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;

import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {

    /**
     * May be null; every accessor checks it before use.
     */
    private Response response;
    /**
     * Package-private; ApiInit reads it to choose between a scheduled retry and ending the
     * attempt.
     */
    boolean failed;
    /**
     * Stays null when the body is missing, unreadable or not a JSON object.
     */
    public JSONObject json;
    public String rawBody;

    ApiResponse(Response response) {
        this.response = response;
    }

    public Headers headers() {
        return this.response != null ? this.response.headers() : new Headers.Builder().build();
    }

    public boolean isSuccessful() {
        return this.response != null && this.response.isSuccessful();
    }

    public int statusCode() {
        return this.response != null ? this.response.code() : 0;
    }

    static ApiResponse parse(Response response) {
        // response must be non-null here, unlike in the constructor. string() reads the body to
        // its end, so rawBody is the only copy available afterwards.
        ApiResponse apiResponse = new ApiResponse(response);
        try {
            // Parse body
            apiResponse.rawBody = response.body().string();
            // A body that is not a JSON object leaves json null but keeps rawBody, and the status
            // code is still checked below.
            apiResponse.json = new JSONObject(apiResponse.rawBody);
        } catch (IOException | JSONException e) {
            Logger.error("ApiResponse.class", "Exception:" + e);
        }

        // Status codes not listed below, and 429, 500 and 503, set failed, which makes ApiInit try
        // a rescheduled retry. The other listed error codes are just logged and are not counted as
        // failed.
        switch (response.code()) {
            case 200:
            case 201:
            case 204:
                break;
            case 400:
                Logger.error("ApiResponse", " Bad Request, Malformed request sintax, change request payload an retry");
                break;
            case 401:
                Logger.error("ApiResponse", " Unauthorized, Must provide a valid auth credentials");
                break;
            case 403:
                Logger.error("ApiResponse", "Forbidden, Invalid auth credentials provided. Check your hash key");
                break;
            case 404:
                Logger.error("ApiResponse", "Resource not found");
                break;
            case 405:
                Logger.error("ApiResponse", "Method Not Allowed");
                break;
            case 408:
                Logger.error("ApiResponse", " Request Timeout, Request timeout, actually set to 30 seconds");
                break;
            case 422:
                Logger.error("ApiResponse", "Valid request with invalid parameters, check error message for additionals error");
                break;
            case 426:
                Logger.error("ApiResponse", "Basic http request are upgraded to https thought a 3xx redirect, if a redirect is impossibile a 426 error is triggered");
                break;
            case 429:
                Logger.error("ApiResponse", "Request per second quota exausted, please wait before retry");
                apiResponse.failed = true;
                break;
            case 500:
                Logger.error("ApiResponse", "An unexpected error occured");
                apiResponse.failed = true;
                break;
            case 503:
                Logger.error("ApiResponse", "The system is unable to respond");
                apiResponse.failed = true;
                break;
            // A 202 is not treated as a failure; it clears the opt-in flag in SdkSettings, and
            // ApiInit then handles it like any other 2xx.
            case 202:
                SdkSettings.setOptInResponse(false);
                break;
            default:
                apiResponse.failed = true;
                break;
        }
        return apiResponse;
    }

}
