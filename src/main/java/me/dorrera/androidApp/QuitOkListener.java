/*
 * OK button of the quit dialog: it records the dialog_quit/ok event and then finishes the
 * activity. The event is tracked before finish() is called.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class QuitOkListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    QuitOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        wifiManagerActivity.trackEvent("dialog_quit", "ok", null);
        wifiManagerActivity.finish();
    }
}
