/*
 * Dialog button that reports its bound network to the activity's onNetworkSelected with the action
 * tag "settings". The activity's handling of that tag decides what follows; this callback keeps no
 * state of its own.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.network.status.NetworkItem;

final class SettingsNetworkListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    SettingsNetworkListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.onNetworkSelected("settings", network);
    }
}
