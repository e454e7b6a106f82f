package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

/**
 * Cancel action of the open-browser dialog. It only records the event.
 */
final class OpenBrowserCancelCallback implements f_2.i {
    private final ResultActivity activity;

    OpenBrowserCancelCallback(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final f_2 dialog) {
        activity.trackEvent("dialog_open_browser", "cancel", null);
    }
}
