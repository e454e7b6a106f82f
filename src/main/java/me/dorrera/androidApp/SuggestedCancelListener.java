package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class SuggestedCancelListener implements f_2.i {
    private final WifiManagerActivity activity;

    SuggestedCancelListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f_2 materialDialog) {
        // Analytics only; nothing else happens on cancel.
        activity.trackEvent("dialog_suggested", "cancel", null);
    }
}
