package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.network.status.NetworkItem;

final class RemoveNetworkOkListener implements f_2.i {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    RemoveNetworkOkListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Acts on the network captured at construction, not on whichever network is current at
        // click time.
        activity.disconnectNetwork(network);
    }
}
