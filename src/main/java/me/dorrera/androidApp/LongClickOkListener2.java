package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class LongClickOkListener2 implements f_2.i {
    private final WifiManagerActivity activity;

    LongClickOkListener2(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Same category and action as LongClickOkListener, so both show up identically in
        // analytics.
        activity.trackEvent("dialog_longclick", "ok", null);
    }
}
