package me.dorrera.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;

import me.dorrera.logging.Logger;

/**
 * Base of the SDK's API calls: sends requests on one shared client and keeps the retry backoff
 * that TaskScheduler reads. A failed call can be retried up to three times, 5, 10 and 20 seconds
 * after it was scheduled.
 */
public abstract class BaseApi {
    private static final int MAX_RETRIES = 3;
    private static final OkHttpClient client = new OkHttpClient();

    private int retries;
    private long retryAt;

    /**
     * Called by TaskScheduler once the backoff time has passed.
     */
    public abstract void onRequestComplete();

    /**
     * Sends the request in the background; the callback gets the response or the I/O error.
     */
    final void enqueue(ApiRequest request, Callback callback) {
        client.newCall(request.request).enqueue(callback);
    }

    /**
     * Sends the request and waits for it. Never returns null: an I/O error gives a response
     * wrapping null, whose isSuccessful is false and statusCode is 0.
     */
    final ApiResponse execute(ApiRequest request) {
        try {
            return ApiResponse.parse(client.newCall(request.request).execute());
        } catch (IOException e) {
            Logger.error("Api", "execute error: " + e);
            return new ApiResponse(null);
        }
    }

    final boolean isShortBackoff() {
        return retries < MAX_RETRIES;
    }

    final void increaseBackoff() {
        retryAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5L << retries);
        retries++;
    }

    /**
     * True once the time set by the last increaseBackoff has passed.
     */
    final boolean isExhausted() {
        return System.currentTimeMillis() >= retryAt;
    }
}
