/*
 * A single-instance window-insets listener that hands the insets to TutorialHelper.passInsets,
 * which returns them unchanged; TutorialHelper.showTutorial installs it on the tutorial slide's
 * parent view.
 */
package me.dorrera.androidApp.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class InsetsPassthrough implements OnApplyWindowInsetsListener {
    static final InsetsPassthrough instance = new InsetsPassthrough();

    private InsetsPassthrough() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return TutorialHelper.passInsets(insets);
    }
}
