/*
 * Sizes the result screen's status bar view to the top system window inset each time insets are
 * applied, then passes the insets on unchanged.
 */
package me.dorrera.androidApp;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class ResultInsetsListener implements OnApplyWindowInsetsListener {
    private final ResultActivity activity;

    ResultInsetsListener(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        activity.statusBar.getLayoutParams().height = insets.getSystemWindowInsetTop();
        return insets;
    }
}
