package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class QuitCancelListener implements f_2.i {
    private final WifiManagerActivity activity;

    QuitCancelListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        WifiManagerActivity wifiManagerActivity = activity;
        wifiManagerActivity.trackEvent("dialog_quit", "cancel", null);
        // Reset on cancel so later checks of backConfirmShown treat the quit dialog as no longer
        // shown.
        wifiManagerActivity.backConfirmShown = false;
    }
}
