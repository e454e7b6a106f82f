/*
 * Shows the plus-page login error string through the onboarding activity's createCircleAvatar when
 * run.
 */
package me.dorrera.androidApp;

final class ShowPlusPageErrorTask implements Runnable {
    private final OnboardingActivity activity;

    ShowPlusPageErrorTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.createCircleAvatar(R.string.login_error_plus_page);
    }
}
