/*
 * Sets facebookButton, googleButton and termsText to one shared width, the larger of the two
 * buttons' current widths, then asks all three to lay out again so they line up.
 */
package me.dorrera.androidApp;

import android.view.View;

final class EqualWidthTask implements Runnable {
    private final OnboardingActivity activity;

    EqualWidthTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        OnboardingActivity activity = this.activity;
        View fb = activity.facebookButton;
        View gp = activity.googleButton;
        View terms = activity.termsText;
        int width = fb.getWidth();
        int googleWidth = gp.getWidth();
        // getWidth is 0 until the view has been laid out, so this only works once layout has run.
        // For example, widths 300 and 340 give all three views 340.
        int max = width > googleWidth ? width : googleWidth;
        fb.getLayoutParams().width = max;
        gp.getLayoutParams().width = max;
        // The terms text follows the buttons, so it can end up narrower than it was.
        terms.getLayoutParams().width = max;
        fb.requestLayout();
        gp.requestLayout();
        terms.requestLayout();
    }
}
