/*
 * First step of the tutorial sequence: it records the current version code under "ptuts" and shows
 * the non-cancelable dialog built from the tutorial's view. It then logs a "show" event, posts
 * ProfileTutorialLayouter at once and posts ProfileTutorialImagesLoader after 600 ms on the
 * tutorial's handler. Both runnables work on the dialog's views, so they are queued after show.
 * Because they share one handler queue, the layout runs before the delayed image load.
 */
package me.dorrera.androidApp.util;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.system.AnalyticsTracker2;

/**
 * Runnable to initialize the Profile Tutorial dialog
 */
final class ProfileTutorialStarter implements Runnable {

    private final ProfileTutorial profileTutorial;

    ProfileTutorialStarter(ProfileTutorial profileTutorial) {
        this.profileTutorial = profileTutorial;
    }

    @Override
    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnnecessaryLocalVariable"})
    public final void run() {
        ProfileTutorial tutorial = profileTutorial;

        // save current version
        PreferenceManager.getDefaultSharedPreferences(tutorial.context).edit()
                .putInt("ptuts", AppInfo.current.versionCode)
                .apply();

        // setup dialog
        tutorial.dialog = new MaterialDialog.Builder(tutorial.context)
                .cancelable(false)
                .customView(tutorial.dialogView, false)
                .canceledOnTouchOutside(false)
                .show();

        // track event
        AnalyticsTracker2.getInstance(tutorial.context)
                .sendEvent(null, "profile_tutorial_dialog", "show", null, 0);

        // initialize layout
        tutorial.handler.post(new ProfileTutorialLayouter(tutorial));

        // Load pictures after 600ms
        tutorial.handler.postDelayed(new ProfileTutorialImagesLoader(tutorial), 600);
    }
}
