/*
 * Dialog button callback that opens the system app-details settings page for this app's own
 * package, so the user can change its settings there. The page is chosen by a package URI built
 * from getPackageName().
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class AppSettingsOpenListener implements MaterialDialog.SingleButtonCallback {
    private final WifiManagerActivity activity;

    AppSettingsOpenListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction which) {
        WifiManagerActivity wifiManagerActivity = activity;
        // The DEFAULT category lets the implicit settings action resolve, and the three numeric
        // launch flags are combined onto the same intent.
        wifiManagerActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", wifiManagerActivity.getPackageName(), null)).addCategory("android.intent.category.DEFAULT").addFlags(268435456).addFlags(1073741824).addFlags(8388608));
    }
}
