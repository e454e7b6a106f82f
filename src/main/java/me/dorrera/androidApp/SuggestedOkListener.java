/*
 * OK button of the suggested-network dialog. It records dialog_suggested/ok through trackEvent and
 * changes no other state.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class SuggestedOkListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    SuggestedOkListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.trackEvent("dialog_suggested", "ok", null);
    }
}
