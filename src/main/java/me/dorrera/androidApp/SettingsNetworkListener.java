package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import me.dorrera.androidApp.network.status.NetworkItem;

final class SettingsNetworkListener implements f_2.i {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    SettingsNetworkListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Reuses the normal selection path, tagged with "settings" as the origin.
        activity.onNetworkSelected("settings", network);
    }
}
