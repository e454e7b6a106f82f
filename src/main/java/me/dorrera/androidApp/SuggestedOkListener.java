package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class SuggestedOkListener implements f_2.i {
    private final WifiManagerActivity activity;

    SuggestedOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Analytics only; the dialog's own dismissal is left to the dialog.
        activity.trackEvent("dialog_suggested", "ok", null);
    }
}
