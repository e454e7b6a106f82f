/*
 * Watches supplicant state broadcasts and passes the current SSID to a listener when one carries
 * an authentication error. register creates the receiver, stores the listener and registers it
 * with the context for the supplicant state change action only. onReceive then checks the action
 * and the error extra. The returned receiver is the handle the caller needs to unregister it.
 */
package me.dorrera.androidApp.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import me.dorrera.connection.ConnectionManager;
import timber.log.Timber;

/**
 * Tracks supplicant state changes and forwards authentication failures
 * to a listener.
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    /**
     * Read on each broadcast and may be null, in which case an authentication error is only
     * logged.
     */
    Listener listener;

    /**
     * Registers a new receiver that forwards
     * to the provided listener.
     */
    public static WifiStateReceiver register(Context context, Listener listener) {
        WifiStateReceiver handler = new WifiStateReceiver();
        handler.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(handler, filter);

        return handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            Object[] logArgs = new Object[] {
                    WifiManager.SUPPLICANT_STATE_CHANGED_ACTION,
                    intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE)
            };
            // Notify listener if supplicant error
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            // The extra defaults to -1 when absent, so only broadcasts carrying the authentication
            // error code reach the listener.
            if (WifiManager.ERROR_AUTHENTICATING == error) {
                Timber.d("error authenticating detected", new Object[0]);

                if (listener != null) {
                    // The SSID is taken from ConnectionManager when the broadcast arrives, not
                    // from the intent.
                    ConnectionManager nameLookup = ConnectionManager.getInstance(context);
                    listener.onAuthError(nameLookup.getCurrentSsid());
                }
            }
        }
    }

    public interface Listener {
        void onAuthError(String ssid);
    }

}
