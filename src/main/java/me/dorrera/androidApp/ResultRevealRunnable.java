/*
 * Starts the reveal of the result details. It switches the menu icon to an arrow, records the
 * header size, and slides the details list up from below the screen while fading it in.
 */
package me.dorrera.androidApp;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.balysv.materialmenu.MaterialMenuDrawable;

import me.dorrera.util.ContextUtils;

final class ResultRevealRunnable implements Runnable {
    private final ResultActivity activity;

    ResultRevealRunnable(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ResultActivity activity = this.activity;

        activity.setBurgerState(MaterialMenuDrawable.IconState.ARROW, true);
        activity.headerWidth = activity.layout.getWidth();
        activity.headerHeight = activity.layout.getHeight();
        // Top padding equal to the header height keeps the first content below the header.
        activity.detailsScrollView.setPadding(0, activity.headerHeight, 0, 0);
        activity.detailsScrollView.setAlpha(0);
        // The list starts off the bottom of the screen: with a 1920 px display and a 600 px header
        // it begins 1320 px down and animates to 0.
        activity.detailsScrollView
            .setTranslationY(ContextUtils.getDisplayMetrics(activity).heightPixels - activity.headerHeight);
        activity.detailsScrollView.setVisibility(View.VISIBLE);

        // Runs for 225 ms. ResultElevationRunnable runs when it ends.
        ViewCompat.animate(activity.detailsScrollView)
            .withEndAction(new ResultElevationRunnable(activity))
            .setDuration(225L)
            .setInterpolator(new LinearOutSlowInInterpolator())
            .alpha(1.0F)
            .translationY(0.0F);
    }
}
