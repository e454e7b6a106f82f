package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

final class NoConfirmListener implements f_2.i {
    private final WifiManagerActivity activity;

    NoConfirmListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes false, where the delayed runnables pass true to the same method.
     */
    @Override
    public final void a(f_2 materialDialog) {
        activity.scheduleOfflineNetwork(false);
    }
}
