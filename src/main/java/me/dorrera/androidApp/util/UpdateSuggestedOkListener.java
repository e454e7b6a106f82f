package me.dorrera.androidApp.util;

final class UpdateSuggestedOkListener implements com.afollestad.materialdialogs.f_2.i {

    private final AppUpdateDialog dialog;

    UpdateSuggestedOkListener(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(com.afollestad.materialdialogs.f_2 materialDialog) {
        dialog.logDialogEvent("ok");
        dialog.openPlayStore();
        // No postponed version is stored, so this suggestion can show again.
        materialDialog.dismiss();
    }
}
