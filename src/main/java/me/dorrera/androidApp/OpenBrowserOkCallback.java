package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

/**
 * OK action of the open-browser dialog.
 */
final class OpenBrowserOkCallback implements f_2.i {
    private final ResultActivity activity;

    OpenBrowserOkCallback(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final f_2 dialog) {
        final ResultActivity activity = this.activity;
        activity.trackEvent("dialog_open_browser", "ok", null);
        // The event is tracked before the profile tip is updated.
        activity.updateProfileTip();
    }
}
