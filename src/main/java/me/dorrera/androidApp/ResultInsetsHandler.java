/*
 * Shared window-insets listener that leaves the insets untouched.
 */
package me.dorrera.androidApp;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class ResultInsetsHandler implements OnApplyWindowInsetsListener {
    /**
     * The listener holds no state, so one instance serves every view; the private constructor
     * keeps it the only one.
     */
    static final OnApplyWindowInsetsListener INSTANCE = new ResultInsetsHandler();

    private ResultInsetsHandler() { }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        // Passes the insets through unchanged.
        return insets;
    }
}
