/*
 * Cancel button of the suggested-network dialog. It records the dialog_suggested/cancel event
 * through trackEvent and leaves all other state untouched.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class SuggestedCancelListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    SuggestedCancelListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.trackEvent("dialog_suggested", "cancel", null);
    }
}
