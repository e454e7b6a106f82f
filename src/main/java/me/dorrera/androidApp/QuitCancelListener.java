/*
 * Cancel button of the quit dialog. It logs the dialog_quit/cancel event through the activity and
 * then clears the activity's backConfirmShown flag; nothing else changes.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class QuitCancelListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    QuitCancelListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        wifiManagerActivity.trackEvent("dialog_quit", "cancel", null);
        wifiManagerActivity.backConfirmShown = false;
    }
}
