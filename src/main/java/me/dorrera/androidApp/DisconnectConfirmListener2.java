package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.network.ConnectionManager;
import me.dorrera.androidApp.network.status.NetworkCache;
import me.dorrera.connection.WifiConnector;

final class DisconnectConfirmListener2 implements f_2.i {
    private final WifiManagerActivity activity;

    DisconnectConfirmListener2(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        WifiManagerActivity wifiManagerActivity = activity;
        ConnectionManager.onSsidChanged((String) null);
        WifiConnector.getInstance(wifiManagerActivity).getWifiManager().disconnect();
        // The timestamp is reset before syncHistory runs, so the sync reads Long.MIN_VALUE rather
        // than the old start time.
        WifiConnector.getInstance(wifiManagerActivity).connectedSince = Long.MIN_VALUE;
        NetworkCache.syncHistory(wifiManagerActivity);
        // Refresh comes last, after the SSID, connection and history updates.
        WifiConnector.getInstance(wifiManagerActivity).refreshState();
    }
}
