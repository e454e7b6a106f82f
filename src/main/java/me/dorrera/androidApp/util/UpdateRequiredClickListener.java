/*
 * Handles the required-update button: it logs "ok_required", opens the store page and finishes the
 * hosting activity, which is the only way out because the dialog cannot be cancelled.
 */
package me.dorrera.androidApp.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class UpdateRequiredClickListener implements MaterialDialog.SingleButtonCallback {

    private final AppUpdateDialog dialog;

    UpdateRequiredClickListener(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        dialog.logDialogEvent("ok_required");
        dialog.openPlayStore();
        dialog.activity.finish();
    }
}
