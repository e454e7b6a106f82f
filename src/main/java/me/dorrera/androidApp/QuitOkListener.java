package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class QuitOkListener implements f_2.i {
    private final WifiManagerActivity activity;

    QuitOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        WifiManagerActivity wifiManagerActivity = activity;
        wifiManagerActivity.trackEvent("dialog_quit", "ok", null);
        // The event is tracked before finish(), and nothing else is released here.
        wifiManagerActivity.finish();
    }
}
