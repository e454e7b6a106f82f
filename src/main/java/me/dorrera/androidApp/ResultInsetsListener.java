package me.dorrera.androidApp;

import android.view.View;

/**
 * Sizes the statusBar view from insets.b().
 */
final class ResultInsetsListener implements android.support.v4.view.n {
    private final ResultActivity activity;

    ResultInsetsListener(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public android.support.v4.view.z a(final View v, final android.support.v4.view.z insets) {
        activity.statusBar.getLayoutParams().height = insets.b();
        // The insets are returned unchanged, so later handlers still receive them.
        return insets;
    }
}
