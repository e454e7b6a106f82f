/*
 * Runs when the schedule-offline dialog is cancelled, for example by a back press or an outside
 * tap, and only logs the dialog_schedule_offline/cancel event.
 */
package me.dorrera.androidApp;

import android.content.DialogInterface;

final class ScheduleOfflineCancelListener implements DialogInterface.OnCancelListener {
    private final WifiManagerActivity activity;

    ScheduleOfflineCancelListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.trackEvent("dialog_schedule_offline", "cancel", null);
    }
}
