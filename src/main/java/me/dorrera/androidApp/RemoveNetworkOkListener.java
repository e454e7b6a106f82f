/*
 * Confirm button that hands the network captured at construction to the activity's
 * disconnectNetwork. The item is fixed when the dialog is built, so the callback acts on that
 * network even if the list changes meanwhile.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.network.status.NetworkItem;

final class RemoveNetworkOkListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    RemoveNetworkOkListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.disconnectNetwork(network);
    }
}
