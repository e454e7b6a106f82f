/*
 * Handles the confirm button of the open-browser dialog: it records the "ok" analytics event first
 * and then asks the result activity to update its profile tip.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class OpenBrowserOkCallback implements MaterialDialog.SingleButtonCallback {
    private final ResultActivity activity;

    OpenBrowserOkCallback(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        final ResultActivity activity = this.activity;
        activity.trackEvent("dialog_open_browser", "ok", null);
        activity.updateProfileTip();
    }
}
