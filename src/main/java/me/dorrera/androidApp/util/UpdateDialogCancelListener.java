/*
 * Logs "dismiss_by_touch_outside" whenever the suggested-update dialog is cancelled, whether by an
 * outside touch or by the back button.
 */
package me.dorrera.androidApp.util;

import android.content.DialogInterface;

final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {

    private final AppUpdateDialog dialog;

    UpdateDialogCancelListener(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialog.logDialogEvent("dismiss_by_touch_outside");
    }
}
