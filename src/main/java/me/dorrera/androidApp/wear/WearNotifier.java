/*
 * Tells a paired wearable about a Wi-Fi connection through the Wearable Data Layer, by writing or
 * deleting one data item at a fixed path. Each callback class builds its own GoogleApiClient, with
 * itself as the connection and failure listener. Calling client.connect() leads to onConnected,
 * which sends a put or a delete and registers the same object for the result. onResult then logs a
 * failed status and disconnects. connect() runs only the delete path. For SendCallback the caller
 * must fill the public fields before calling client.connect(), because onConnected reads them at
 * that point.
 */
package me.dorrera.androidApp.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import me.dorrera.connection.util.SecurityType;
import timber.log.Timber;

public final class WearNotifier {
    private static final String EVENT_CONNECTED = "/dorrera/h/connected";
    /**
     * Same path as EVENT_CONNECTED, in URI form with no node host, used when deleting the item.
     */
    private static final String EVENT_CONNECTED_URI = "wear:/dorrera/h/connected";

    private static final String DATA_KEY_BYPASS_VPN = "hbva";
    private static final String DATA_KEY_BSSID = "bssid";
    private static final String DATA_KEY_SECURITY = "sec";
    private static final String DATA_KEY_SSID = "ssid";
    private static final String DATA_KEY_TIME = "t";
    private static final String DATA_KEY_VIBRATE = "bzzz";

    private static final class DismissCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback {

        /**
         * Built in the constructor and kept so that onConnected and onResult reach the same
         * client.
         */
        GoogleApiClient client;

        public DismissCallback(final Context context) {
            super();

            this.client = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        @Override
        public void onConnected(final Bundle bundle) {
            // Registering this object as the result callback lets onResult disconnect the client
            // once the delete has finished.
            Wearable.DataApi.deleteDataItems(this.client, Uri.parse(EVENT_CONNECTED_URI)).setResultCallback(this);
        }

        @Override
        public void onConnectionFailed(final ConnectionResult connectionResult) {
            // A failed connection only logs; no delete is sent and onResult is not reached.
            Timber.e("Google Api Client connection failed%s", connectionResult);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // unused
        }

        @Override
        public void onResult(Result result) {
            // The cast holds because this callback is registered only on the deleteDataItems
            // result.
            Status status = ((DataApi.DeleteDataItemsResult) result).getStatus();
            if (!status.isSuccess()) {
                Timber.e("failed to dismiss connect notification: %s", status);
            }

            this.client.disconnect();
        }
    }

    public static final class SendCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback {

        public String ssid;
        public String bssid;
        public SecurityType security;
        public boolean bypassVpn;
        public boolean vibrate;

        public GoogleApiClient client;

        public SendCallback(final Context context) {
            super();

            this.client = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        @Override
        public void onConnected(final Bundle bundle) {
            PutDataMapRequest request = PutDataMapRequest.create(EVENT_CONNECTED);
            DataMap map = request.getDataMap();
            map.putString(DATA_KEY_SSID, this.ssid);
            map.putString(DATA_KEY_BSSID, this.bssid);
            // security must be set before connecting. Its ordinal is sent, so the receiver depends
            // on the enum's constant order.
            map.putInt(DATA_KEY_SECURITY, this.security.ordinal());
            map.putBoolean(DATA_KEY_BYPASS_VPN, this.bypassVpn);
            map.putBoolean(DATA_KEY_VIBRATE, this.vibrate);
            // A new nanoTime on each send makes the item's data differ from the last put, so
            // repeated notifications for the same network still change the item.
            map.putLong(DATA_KEY_TIME, System.nanoTime());
            Wearable.DataApi.putDataItem(this.client, request.asPutDataRequest()).setResultCallback(this);
        }

        @Override
        public void onConnectionFailed(final ConnectionResult connectionResult) {
            Timber.e("Google Api Client connection failed%s", connectionResult);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // unused
        }

        @Override
        public void onResult(Result result) {
            final Status status = ((DataApi.DataItemResult) result).getStatus();
            if (!status.isSuccess()) {
                Timber.e("failed to send connect notification: %s", status);
            }

            // Disconnects whether or not the put succeeded, which ends this object's single use of
            // its client.
            this.client.disconnect();
        }
    }

    public static void connect(final Context context) {
        if (context == null) {
            // Failing here, before the builder runs, stops a null context from reaching
            // GoogleApiClient.
            throw new NullPointerException();
        }
        new DismissCallback(context).client.connect();
    }
}
