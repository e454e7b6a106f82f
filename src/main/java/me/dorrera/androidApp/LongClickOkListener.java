package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class LongClickOkListener implements f_2.i {
    private final WifiManagerActivity activity;

    LongClickOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Records analytics only; no network or dialog state changes here.
        activity.trackEvent("dialog_longclick", "ok", null);
    }
}
