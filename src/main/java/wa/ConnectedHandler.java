package wa;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import logging.Logger;

/**
 * Asks the handheld for the connected network's info (rating, background photo) by putting
 * /dorrera/w/connected/info with the ssid and bssid; the handheld answers on /dorrera/h/connected/info.
 */
public final class ConnectedHandler implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final GoogleApiClient client;
    private String ssid;
    private String bssid;

    public ConnectedHandler(Context context) {
        this.client = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void handleConnected(String ssid, String bssid) {
        // the handheld drops requests without both values
        if (ssid == null || bssid == null) {
            return;
        }

        this.ssid = ssid;
        this.bssid = bssid;
        client.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        final PutDataMapRequest request = PutDataMapRequest.create("/dorrera/w/connected/info");
        final DataMap map = request.getDataMap();
        map.putString("ssid", ssid);
        map.putString("bssid", bssid);
        map.putLong("t", System.nanoTime());
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest().setUrgent());
        client.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.e("connected info not asked, connection failed %s", result);
    }
}
