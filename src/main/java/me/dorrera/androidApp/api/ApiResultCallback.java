package me.dorrera.androidApp.api;

/**
 * Defines a callback to listen for api request results.
 */
public interface ApiResultCallback {
    /**
     * Gets called with the result of a request.
     *
     * @param result Contains information about the response status and result data.
     */
    void onResult(ApiResult result);
}
