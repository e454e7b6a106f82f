/*
 * Runnable that ProfileTutorialStarter posts with a delay: it requests the user's profile picture,
 * loads two bundled asset images into the left and right icons, then shows step 0.
 */
package me.dorrera.androidApp.util;

final class ProfileTutorialImagesLoader implements Runnable {

    private final ProfileTutorial profileTutorial;

    ProfileTutorialImagesLoader(ProfileTutorial profileTutorial) {
        this.profileTutorial = profileTutorial;
    }

    @Override
    public final void run() {
        ProfileTutorial tutorial = profileTutorial;
        tutorial.loadProfilePicture();
        tutorial.loadAssetImage(tutorial.leftIcon, "profile_tutorial_left.jpg");
        tutorial.loadAssetImage(tutorial.rightIcon, "profile_tutorial_right.jpg");

        tutorial.showStep(0);
    }
}
