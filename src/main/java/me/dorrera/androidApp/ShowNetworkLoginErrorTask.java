/*
 * Shows the same generic login error string through the onboarding activity's createCircleAvatar
 * when run.
 */
package me.dorrera.androidApp;

final class ShowNetworkLoginErrorTask implements Runnable {
    private final OnboardingActivity activity;

    ShowNetworkLoginErrorTask(OnboardingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.createCircleAvatar(R.string.login_error_generic);
    }
}
