/*
 * Handles the postpone button of the suggested-update dialog: it logs the event and stores the
 * suggested version under the preference key that checkForUpdates compares. The dialog then stays
 * hidden until a different suggested version arrives.
 */
package me.dorrera.androidApp.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class UpdatePostponeListener implements MaterialDialog.SingleButtonCallback {

    private final AppUpdateDialog dialog;
    private final int version;

    UpdatePostponeListener(AppUpdateDialog dialog, int version) {
        this.dialog = dialog;
        this.version = version;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        dialog.logDialogEvent("postpone");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.activity).edit();
        editor.putInt("update_app_postponed_version", version)
                .apply();
    }
}
