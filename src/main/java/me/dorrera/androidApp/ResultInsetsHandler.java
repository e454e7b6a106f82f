package me.dorrera.androidApp;

import android.view.View;

/**
 * Stateless, so a single shared instance is used. The private constructor keeps it the only one.
 */
final class ResultInsetsHandler implements android.support.v4.view.n {
    static final android.support.v4.view.n INSTANCE = new ResultInsetsHandler();

    private ResultInsetsHandler() { }

    @Override
    public android.support.v4.view.z a(final View v, final android.support.v4.view.z insets) {
        // Delegates to ResultActivity.passThrough.
        return ResultActivity.passThrough(insets);
    }
}
