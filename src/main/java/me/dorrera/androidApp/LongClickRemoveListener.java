/*
 * Remove button of a network's long-click dialog. It forgets the bound network through the
 * activity and then logs a dialog_longclick/remove event.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.network.status.NetworkItem;

final class LongClickRemoveListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    LongClickRemoveListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        // The NetworkItem captured at construction is the one removed, even if the list was
        // refreshed after the dialog opened.
        wifiManagerActivity.forgetNetwork(network, false);
        wifiManagerActivity.trackEvent("dialog_longclick", "remove", null);
    }
}
