/*
 * Swaps the splash screen for the login controls. It hides splashLayout and builds one animator
 * each for facebookButton, googleButton and termsText with OnboardingActivity.createFadeAnimator,
 * then starts all three together.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

final class OnboardingRevealTask implements Runnable {
    private final OnboardingActivity activity;

    OnboardingRevealTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.splashLayout.setVisibility(View.GONE);
        Animator fb = OnboardingActivity.createFadeAnimator(this.activity.facebookButton, 566, 225, true);
        Animator gp = OnboardingActivity.createFadeAnimator(this.activity.googleButton, 566, 316, true);
        Animator terms = OnboardingActivity.createFadeAnimator(this.activity.termsText, 657, 225, false);
        AnimatorSet set = new AnimatorSet();
        // playTogether starts all three at once, so any stagger between them comes only from the
        // values given to createFadeAnimator.
        set.playTogether(new Animator[]{fb, gp, terms});
        set.start();
    }
}
