package wa;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import logging.Logger;

/**
 * Sends a venue bind to the handheld as /dorrera/w/bind once its client connects, then waits for
 * the handheld's /dorrera/h/bind reply and hands its error code ("e", 0 when absent) to the
 * listener on the activity's thread. Callers set the public fields before connecting.
 */
public final class BindRequestSender implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {
    public String bssid;
    public String venueId;
    public String venueName;
    public double lat;
    public double lng;
    public String category;

    public final GoogleApiClient apiClient;

    private final Activity activity;
    private final BindResultListener listener;

    public BindRequestSender(Activity activity, BindResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.DataApi.addListener(apiClient, this);

        final PutDataMapRequest request = PutDataMapRequest.create("/dorrera/w/bind");
        final DataMap map = request.getDataMap();
        map.putString("b", bssid);
        map.putString("v_id", venueId);
        map.putString("v_name", venueName);
        map.putDouble("v_lat", lat);
        map.putDouble("v_lng", lng);
        map.putString("v_cat", category);
        map.putLong("t", System.nanoTime());
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest().setUrgent());
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.e("bind not sent, connection failed %s", result);
        showResult(1);
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && "/dorrera/h/bind".equals(event.getDataItem().getUri().getPath())) {
                final int error = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getInt("e");
                Wearable.DataApi.removeListener(apiClient, this);
                apiClient.disconnect();
                showResult(error);
                break;
            }
        }
    }

    private void showResult(final int error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.showConfirmation(error);
            }
        });
    }
}
