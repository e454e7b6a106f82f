/*
 * Negative dialog button that calls scheduleOfflineNetwork(false), while ShowRunnable and
 * ShowDelayedRunnable pass true to the same method.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class NoConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    NoConfirmListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.scheduleOfflineNetwork(false);
    }
}
