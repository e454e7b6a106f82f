/*
 * Same behaviour as LongClickOkListener: the long-click dialog's OK button records the
 * dialog_longclick/ok event through trackEvent and does nothing else.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LongClickOkListener2 implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    LongClickOkListener2(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        activity.trackEvent("dialog_longclick", "ok", null);
    }
}
