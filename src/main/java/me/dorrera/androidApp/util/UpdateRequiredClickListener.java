package me.dorrera.androidApp.util;

final class UpdateRequiredClickListener implements com.afollestad.materialdialogs.f_2.i {

    private final AppUpdateDialog dialog;

    UpdateRequiredClickListener(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(com.afollestad.materialdialogs.f_2 materialDialog) {
        dialog.logDialogEvent("ok_required");
        dialog.openPlayStore();
        // Finishes the activity right after opening the store.
        dialog.activity.finish();
    }
}
