/*
 * Receives the result of the Google profile picture request for the navigation drawer, and either
 * loads two sized copies of the picture or clears the drawer's user images.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;

final class ProfilePictureListener implements ApiResultCallback {
    private final NavigationDrawerActivity activity;

    ProfilePictureListener(final NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final ApiResult result) {
        final NavigationDrawerActivity activity = this.activity;
        // Results for any request other than the drawer's current one are ignored, so stale or
        // unrelated responses cannot change the images.
        if (!RequestManager.matches(activity.googlePictureRequest, result))
            return;

        if (result.success) {
            final GoogleProfilePicture picture = (GoogleProfilePicture) result.getData();

            // A default picture is treated like a failed request and falls through to clearing the
            // images.
            if (!picture.isDefault) {
                // The first URL is sized to the drawer's user icon dimension, the second to the
                // drawer width.
                activity.loadUserImages(
                    picture.urlWithSize(activity.getResources().getDimensionPixelSize(R.dimen.navdrawer_user_icon_size)),
                    picture.urlWithSize(activity.drawerWidth));
                return;
            }
        }

        activity.clearUserImages();
    }
}
