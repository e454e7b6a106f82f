package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.network.status.NetworkItem;

final class LongClickRemoveListener implements f_2.i {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    LongClickRemoveListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void a(f_2 materialDialog) {
        WifiManagerActivity wifiManagerActivity = activity;
        // Tracking runs only after forgetNetwork returns, so an exception there records no event.
        wifiManagerActivity.forgetNetwork(network, false);
        wifiManagerActivity.trackEvent("dialog_longclick", "remove", null);
    }
}
