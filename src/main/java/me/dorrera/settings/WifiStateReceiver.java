/*
 * Watches supplicant state change broadcasts and calls its listener when the supplicantError extra
 * equals 1, which it logs as an authentication error. register() creates, wires and registers an
 * instance in one step. The caller keeps the returned receiver to unregister it, as
 * WifiConnect.endTest does before it clears listener.
 */
package me.dorrera.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.dorrera.logging.Logger;
import me.dorrera.wifi.ConnectionStatus;

public final class WifiStateReceiver extends BroadcastReceiver {
    WifiStateListener listener;

    public interface WifiStateListener {
        void onAuthError();
    }

    public final void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.supplicant.STATE_CHANGE".equals(intent.getAction())) {
            // The default of -1 means a broadcast without the extra is ignored.
            if (1 == intent.getIntExtra("supplicantError", -1)) {
                Logger.debug("WifiStateReceiver", "error authenticating detected");
                // listener is null after the owner has ended, so a late broadcast does nothing.
                if (this.listener != null) {
                    ConnectionStatus.getInstance(context).getBssid();
                    this.listener.onAuthError();
                }
            }
        }
    }

    public static WifiStateReceiver register(Context context, WifiStateListener listener) {
        WifiStateReceiver receiver = new WifiStateReceiver();
        receiver.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        context.registerReceiver(receiver, filter);
        return receiver;
    }
}
