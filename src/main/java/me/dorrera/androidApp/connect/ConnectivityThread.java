package me.dorrera.androidApp.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.ConnectionResult2;
import timber.log.Timber;

/**
 * Tests the connectivity of the current network: requests the ping address without following
 * redirects and reports whether the internet answered, a captive portal redirected the request,
 * or the test failed.
 */
public class ConnectivityThread extends Thread {

    /**
     * Gets the test result on the main thread.
     */
    public interface Callback {
        /**
         * @param network   the tested network
         * @param result    the outcome
         * @param cancelled the test was cancelled before its result was handed on
         */
        void onResult(NetworkItem network, ConnectionResult2 result, boolean cancelled);
    }

    /** Answers when the internet is reachable; a captive portal redirects it. */
    static final String PING_URL = "http://ping.example/v2/";

    private final Context context;
    private final Callback callback;
    private final NetworkItem network;
    private final Handler handler;
    private volatile boolean cancelled;

    /** Wait before the request is sent. */
    public long delayMs;
    /** Connect and read timeout of the request. */
    public long timeoutMillis = TimeUnit.SECONDS.toMillis(10);

    /**
     * Tests the current network.
     */
    public ConnectivityThread(Context context, Callback callback) {
        this(context, callback, null);
    }

    /**
     * Tests the current network, reported as the given one.
     */
    public ConnectivityThread(Context context, Callback callback, NetworkItem network) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.network = network;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The callback still gets the result, flagged as cancelled.
     */
    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // cancelled while waiting
            }
        }
        final NetworkItem tested = network != null ? network
                : NetworkItem.create(context, ConnectionManager.getInstance(context).getConnectionInfo());
        final ConnectionResult2 result = cancelled ? new ConnectionResult2(true, null) : ping();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(tested, result, cancelled);
            }
        });
    }

    private ConnectionResult2 ping() {
        String url = PING_URL;
        // In runs and tests the system property "dorrera.server.url" names the local server that
        // stands in for every host, as in Request.
        String localServer = System.getProperty("dorrera.server.url");
        if (localServer != null) url = localServer + "/" + url.substring(url.indexOf("://") + 3);

        OkHttpClient client = new OkHttpClient();
        client.setFollowRedirects(false);
        client.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            response.body().close();
            if (response.isRedirect() && response.header("Location") != null) {
                return new ConnectionResult2(false, response.header("Location"));
            }
            return new ConnectionResult2(!response.isSuccessful(), null);
        } catch (IOException e) {
            Timber.w(e, "connectivity test failed");
            return new ConnectionResult2(true, null);
        }
    }
}
