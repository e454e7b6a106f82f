/*
 * Shows the generic login error string through the onboarding activity's createCircleAvatar when
 * run.
 */
package me.dorrera.androidApp;

final class ShowPersonLoginErrorTask implements Runnable {
    private final OnboardingActivity activity;

    ShowPersonLoginErrorTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.createCircleAvatar(R.string.login_error_generic);
    }
}
