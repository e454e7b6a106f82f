/*
 * Handles the cancel button of the open-browser dialog by recording a "cancel" analytics event on
 * the result activity, and does nothing more.
 */
package me.dorrera.androidApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class OpenBrowserCancelCallback implements MaterialDialog.SingleButtonCallback {
    private final ResultActivity activity;

    OpenBrowserCancelCallback(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        activity.trackEvent("dialog_open_browser", "cancel", null);
    }
}
