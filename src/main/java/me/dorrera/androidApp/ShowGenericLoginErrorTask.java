/*
 * Shows the generic login error through the onboarding activity's createCircleAvatar when run.
 */
package me.dorrera.androidApp;

final class ShowGenericLoginErrorTask implements Runnable {
    private final OnboardingActivity activity;

    ShowGenericLoginErrorTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.createCircleAvatar(R.string.login_error_generic);
    }
}
