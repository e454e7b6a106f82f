/*
 * Positive-button callback for the long-click dialog. Through the activity, it records the
 * dialog_longclick/ok analytics event and changes no state.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LongClickOkListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    LongClickOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.trackEvent("dialog_longclick", "ok", null);
    }
}
