/*
 * Confirm button of the disconnect dialog. It clears the connect layer's current SSID, tells the
 * system Wi-Fi manager to disconnect, forces the cached configurations to expire, resyncs the
 * network history, and finally asks the connection manager to refresh its state.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.network.status.NetworkCache;
import me.dorrera.wifi.ConnectionStatus;

final class NetworkDisconnectConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    NetworkDisconnectConfirmListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        me.dorrera.androidApp.connect.ConnectionManager.onSsidChanged((String) null);
        me.dorrera.connection.ConnectionManager.getInstance(wifiManagerActivity).getWifiManager().disconnect();
        // The saved-network cache is expired before syncHistory runs, so the sync reads the
        // configurations afresh.
        ConnectionStatus.getInstance(wifiManagerActivity).configExpiryNanos = Long.MIN_VALUE;
        NetworkCache.syncHistory(wifiManagerActivity);
        // Runs last, so the refresh sees both the disconnect and the resynced history.
        me.dorrera.connection.ConnectionManager.getInstance(wifiManagerActivity).refreshState();
    }
}
