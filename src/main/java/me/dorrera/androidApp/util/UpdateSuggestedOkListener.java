/*
 * Handles the OK button of the suggested-update dialog: it logs "ok", opens the store page and
 * dismisses the dialog, leaving the activity running.
 */
package me.dorrera.androidApp.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class UpdateSuggestedOkListener implements MaterialDialog.SingleButtonCallback {

    private final AppUpdateDialog dialog;

    UpdateSuggestedOkListener(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        dialog.logDialogEvent("ok");
        dialog.openPlayStore();
        materialDialog.dismiss();
    }
}
