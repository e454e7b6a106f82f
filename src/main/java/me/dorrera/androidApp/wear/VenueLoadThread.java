/*
 * run() reads the stored location, searches for venues near it, and turns each venue into a
 * DataMap. It also collects category icon URLs without duplicates, downloads each icon as a PNG
 * asset, and sends everything in one urgent reply. Error replies carry an "e" code: 1 when there
 * is no location, 2 when disconnected and 3 on an API failure. The request field carries the reply
 * from run() to sendRequest, which connects, puts the item and disconnects just as VenueBindThread
 * does.
 */
package me.dorrera.androidApp.wear;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiFoursquareVenuesSearch;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.LocationTracker;

/**
 * Answers the watch's venue request with nearby venues and their category icons. It replies on
 * /dorrera/h/bind, the same path VenueBindThread uses, and the reply is told apart by its "e" or "v"
 * key.
 */
public final class VenueLoadThread extends Thread {
    private Context context;

    /**
     * Inside run() a local variable named request, the venue search, hides this field, so run()
     * writes this.request from that point on.
     */
    PutDataMapRequest request;

    public VenueLoadThread(Context context) {
        this.context = context;
    }

    private static PutDataMapRequest createRequest() {
        PutDataMapRequest request = PutDataMapRequest.create("/dorrera/h/bind");
        DataMap data = request.getDataMap();
        // The cast keeps the low 32 bits of nanoTime, which is enough for each reply to count as
        // changed data.
        data.putInt("t", (int) System.nanoTime());
        return request;
    }

    private void sendRequest() {
        if (request == null) {
            Logger.e("missing request to send");
            return;
        }

        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        // Gives up silently if the connection is not made within 10 seconds.
        final ConnectionResult result = client.blockingConnect(10, TimeUnit.SECONDS);

        if (!result.isSuccess()) {
            return;
        }

        final PutDataRequest put = request.asPutDataRequest();
        put.setUrgent();

        final PendingResult<DataApi.DataItemResult> pending = Wearable.DataApi.putDataItem(client, put);
        final DataApi.DataItemResult dataItemResult = pending.await();

        if (!dataItemResult.getStatus().isSuccess()) {
            Logger.e("data send failure: %s", dataItemResult.getStatus());
        }

        client.disconnect();
    }

    @Override
    public final void run() {
        AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "start", null, 0);

        final StoredLocation currentLocation = LocationTracker.getStoredLocation();
        // geolocation is null either when no location is stored or when the stored location has
        // none.
        final Geolocation geolocation = currentLocation != null ? currentLocation.geolocation : null;

        if (geolocation == null) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "get_error", "no_location", 0);
            request = createRequest();
            request.getDataMap().putInt("e", 1);
            sendRequest();
            return;
        }

        final ApiFoursquareVenuesSearch request = new ApiFoursquareVenuesSearch(geolocation, null, 16);
        final ApiResult result = RequestManager.getInstance().enqueue(request);

        // A lost connection is checked before a general failure, so it reports code 2 rather than
        // 3.
        if (result.disconnected) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "get_error", "disconnected", 0);
            this.request = createRequest();
            this.request.getDataMap().putInt("e", 2);
            sendRequest();
            return;
        }

        if (result.isFailed()) {
            AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "get_error", "api_error", 0);
            this.request = createRequest();
            this.request.getDataMap().putInt("e", 3);
            sendRequest();
            return;
        }

        final List<FoursquareVenue> venues = (List<FoursquareVenue>) result.getData();
        final ArrayList<DataMap> venueDataMap = new ArrayList<>(venues.size());
        // Keyed by category id, so each category's icon is downloaded once. For example, three
        // venues in the same category give one entry, and the last URL put wins.
        final Map<String, String> icons = new HashMap<>();

        for (FoursquareVenue v : venues) {
            String catUrl;
            String catKey;

            if (v.primaryCategory != null) {
                catKey = v.primaryCategory.id;
                catUrl = v.primaryCategory.sizedIconUrl(44);

                icons.put(catKey, catUrl);

            } else {
                // A venue without a primary category gets no v_cat key and adds no icon.
                catUrl = null;
                catKey = null;
            }

            final DataMap venueData = new DataMap();
            venueData.putString("v_id", v.id);
            venueData.putString("v_name", v.name);
            venueData.putString("v_summary", v.location.toString());
            venueData.putDouble("v_lat", v.location.lat);
            venueData.putDouble("v_lng", v.location.lng);

            if (catKey != null) {
                // This id equals the suffix of the matching "i_" asset key added below.
                venueData.putString("v_cat", catKey);
            }

            venueDataMap.add(venueData);
        }

        // The reply is created only after every venue is mapped, and the icons are then added to
        // the same DataMap.
        this.request = createRequest();
        this.request.getDataMap().putDataMapArrayList("v", venueDataMap);

        for (String key : icons.keySet()) {
            String url = icons.get(key);

            try {
                // Each icon is loaded synchronously on this thread, one after another.
                Bitmap bitmap = Picasso.with(context).load(url).get();

                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Asset asset = Asset.createFromBytes(stream.toByteArray());
                this.request.getDataMap().putAsset("i_" + key, asset);
            } catch (IOException e) {
                // A failed icon is skipped, so the reply may lack an asset for a category that
                // venues still name in v_cat.
                Logger.e(e, "error fetching bitmap for cat %s", key);
            }
        }

        // The venue count is sent as the event's value.
        AnalyticsTracker2.getInstance(context).sendEvent("bind_wear", "bind_wear", "venues_loaded", null, venueDataMap.size());

        // Sent even if some or all icon downloads failed.
        sendRequest();
    }
}
