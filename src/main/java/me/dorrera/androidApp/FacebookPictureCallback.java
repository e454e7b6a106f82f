/*
 * Reacts to the reply for the activity's Facebook picture request and ignores results that belong
 * to other requests. A successful result with a non-null picture that is not a silhouette loads
 * its URL as both user images. A matching result that fails, has no data or is a silhouette clears
 * the images instead.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.data.FacebookPicture;

final class FacebookPictureCallback implements ApiResultCallback {
    private final NavigationDrawerActivity listener;
    FacebookPictureCallback(final NavigationDrawerActivity listener) {
        this.listener = listener;
    }
    @Override
    public final void onResult(final ApiResult result) {
        final NavigationDrawerActivity activity = this.listener;
        if (RequestManager.matches(activity.facebookPictureRequest, result)) {
            if (result.success) {
                final FacebookPicture picture = (FacebookPicture) result.getData();
                if (picture != null) {
                    //--- picture available
                    if (!picture.silhouette) {
                        //--- no silhouette
                        activity.loadUserImages(picture.url, picture.url);
                        return;
                    }
                }
            }
            // Reached on failure, on null data or on a silhouette; the early return above skips
            // this for a usable picture.
            activity.clearUserImages();
        }
    }
}
