/*
 * run() logs an analytics event, needs a cached user, stores the bind in the local cache, sends it
 * to the server, and then always replies to the watch. Each outcome builds a fresh reply with
 * createBindRequest and, for errors, adds an "e" code: 4 when no user is logged in, 2 when
 * disconnected and 3 on an API failure. A successful bind gets no "e" key. The request field
 * carries the reply from run() to sendRequest, so it must be set before sendRequest is called.
 */
package me.dorrera.androidApp.wear;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiWimapFoursquareAdd;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.androidApp.system.AnalyticsTracker2;

/**
 * Saves a venue binding chosen on the watch and reports the outcome on /dorrera/h/bind. It makes
 * blocking calls, so it must not run on the main thread.
 */
public final class VenueBindThread extends Thread {
    private Context context;
    private String network;
    private String venueId;
    private String venueName;
    private Geolocation location;
    private String category;

    /**
     * Inside run() a local variable also named request, the server call, hides this field, which
     * is why run() writes this.request after that point.
     */
    PutDataMapRequest request;

    public VenueBindThread(Context context, String network, String venueId, String venueName, double venueLat, double venueLng, String category) {
        this.context = context;
        this.network = network;
        this.venueId = venueId;
        this.venueName = venueName;
        this.location = Geolocation.of(venueLat, venueLng);
        this.category = category;
    }

    private static PutDataMapRequest createBindRequest() {
        PutDataMapRequest request = PutDataMapRequest.create("/dorrera/h/bind");
        DataMap data = request.getDataMap();
        // The cast keeps only the low 32 bits of nanoTime, which is enough to make each reply
        // differ from the previous one so it counts as changed data.
        data.putInt("t", (int) System.nanoTime());
        return request;
    }

    private void sendRequest() {
        if (request == null) {
            Logger.e("missing request to send");
            return;
        }

        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        // Waits at most 10 seconds for the connection; if it fails, the method returns without
        // sending or logging anything.
        final ConnectionResult result = client.blockingConnect(10, TimeUnit.SECONDS);

        if (!result.isSuccess()) {
            return;
        }

        final PutDataRequest put = request.asPutDataRequest();
        // Urgent puts are delivered right away instead of being batched by the Data Layer.
        put.setUrgent();

        final PendingResult<DataApi.DataItemResult> pending = Wearable.DataApi.putDataItem(client, put);
        // Blocks until the put finishes, which is one reason this work runs on its own thread.
        final DataApi.DataItemResult dataItemResult = pending.await();

        if (dataItemResult.getStatus().isSuccess()) {
            Logger.e("data sent to wearable!");
        } else {
            Logger.e("data send failure: %s", dataItemResult.getStatus());
        }

        client.disconnect();
    }

    @Override
    public final void run() {
        AnalyticsTracker2 tracker = AnalyticsTracker2.getInstance(context);
        tracker.sendEvent("bind_wear", "bind_wear", "add", venueId, 0);

        final DorreraUser user = DorreraUser.getCached(context);

        if (user == null) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "add_error", "not_logged_in", 0);
            request = createBindRequest();
            request.getDataMap().putInt("e", 4);
            sendRequest();
            return;
        }

        final WimapVenueBind venueBind = WimapVenueBind.create(user, network, venueId, venueName, location, category);
        // The bind is cached before the server call, so it stays in the local store even when that
        // call fails.
        CacheManager.getInstance(context).getStore(WimapVenueBind.class).insert(venueBind);

        final ApiWimapFoursquareAdd request = new ApiWimapFoursquareAdd(venueBind);
        final ApiResult result = RequestManager.getInstance().enqueue(request);

        // A lost connection is checked before a general failure, so it gets code 2 rather than 3.
        if (result.disconnected) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "add_error", "disconnected", 0);
            this.request = createBindRequest();
            this.request.getDataMap().putInt("e", 2);
            sendRequest();
            return;
        }

        if (result.isFailed()) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "add_error", "api_error", 0);
            this.request = createBindRequest();
            this.request.getDataMap().putInt("e", 3);
            sendRequest();
            return;
        }

        // On success the reply holds only the timestamp, and the missing "e" key marks it as
        // successful.
        AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "success", null, 0);
        this.request = createBindRequest();
        sendRequest();
    }
}
