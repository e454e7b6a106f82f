/*
 * Posts EqualWidthTask through googleButton, so the width matching runs on the UI thread as a
 * later message instead of now.
 */
package me.dorrera.androidApp;

final class OnboardingLayoutTask implements Runnable {
    private final OnboardingActivity activity;

    OnboardingLayoutTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.googleButton.post(new EqualWidthTask(this.activity));
    }
}
