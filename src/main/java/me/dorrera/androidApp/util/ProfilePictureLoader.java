/*
 * Loads the signed-in user's profile picture into an ImageView as a circle-cropped square.
 * loadProfilePicture stores the target view, size and placeholder, then submits the picture
 * request for the user's login provider with this object as the callback. onResult matches the
 * response against the pending request token and either loads the returned URL with Picasso or
 * falls back to the placeholder. The placeholder is also used for failures, default or silhouette
 * pictures, other providers and signed-out users. A later call replaces the stored token for its
 * provider, so a response to a replaced request no longer matches.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.transform.CircleCropTransformation;

public final class ProfilePictureLoader implements ApiResultCallback {
    public Context context;

    private RequestToken facebookRequest;
    private RequestToken googleRequest;

    private ImageView imageView;
    private Drawable placeholder;
    private int pictureSize;

    public ProfilePictureLoader(Context context) {
        this.context = context;
    }

    /**
     * Clearing both tokens makes late responses unmatched, and cancelling the pending Picasso load
     * stops it from overwriting the placeholder; a null placeholder leaves the current image in
     * place.
     */
    private void resetToPlaceholder() {
        facebookRequest = null;
        googleRequest = null;
        Picasso.with(context).cancelRequest(imageView);
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
        }
    }

    /**
     * A null link does nothing. Otherwise the image is resized to a pictureSize square,
     * center-cropped to fill it and then cut to a circle.
     */
    private void loadUrl(String link) {
        if (link != null) {
            Picasso.with(context)
                    .load(link)
                    .resize(pictureSize, pictureSize)
                    .centerCrop()
                    .transform(new CircleCropTransformation())
                    .into(imageView, null);
        }
    }

    public final void loadProfilePicture(ImageView imageView, int maxWidth, int maxHeight, Drawable placeholder) {
        this.imageView = imageView;
        // The square side is the smaller bound; for example, 120 by 80 gives 80 px.
        this.pictureSize = Math.min(maxWidth, maxHeight);
        this.placeholder = placeholder;

        if (DorreraUser.isLoggedIn(context)) {
            DorreraUser loggedInUser = DorreraUser.getCached(context);
            switch (loggedInUser.provider) {
                case FACEBOOK:
                    facebookRequest = new ApiFacebookPicture(loggedInUser.userId, pictureSize, pictureSize).submit(this);
                    break;
                case GOOGLE:
                    googleRequest = new ApiGoogleProfileImage(loggedInUser.userId).submit(this);
                    break;
                default:
                    resetToPlaceholder();
                    break;
            }

        } else {
            resetToPlaceholder();
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        if (RequestManager.matches(facebookRequest, result)) {
            // A failed result is handled the same way as missing data.
            FacebookPicture data = result.success ? (FacebookPicture) result.getData() : null;
            // check if response is silhouette
            if (data != null && !data.silhouette) {
                loadUrl(data.url);
            } else {
                resetToPlaceholder();
            }
        } else if (RequestManager.matches(googleRequest, result)) {
            GoogleProfilePicture data = result.success ? (GoogleProfilePicture) result.getData() : null;
            // A default picture falls back to the placeholder; otherwise the URL is requested at
            // the pictureSize size.
            if (result.success && !data.isDefault) {
                loadUrl(data.urlWithSize(pictureSize));
            } else {
                resetToPlaceholder();
            }
        }
    }
}
