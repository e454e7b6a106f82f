package me.dorrera.androidApp;

import android.net.Uri;

import me.dorrera.androidApp.connect.ConnectivityThread;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.ConnectionResult2;
import me.dorrera.connection.util.FreeNetworks;

final class LoginResultHandler implements ConnectivityThread.Callback {
    private final OnboardingActivity activity;

    LoginResultHandler(OnboardingActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled or failed check shows the generic error. A redirect to a Dorrera URL stores its
     * query values and updates the profile tip. Any other redirect shows the error. No redirect
     * resets the user state.
     */
    public final void onResult(NetworkItem item, ConnectionResult2 result, boolean cancelled) {
        OnboardingActivity activity = this.activity;
        if (cancelled || result.failed) {
            activity.createCircleAvatar(R.string.login_error_generic);
        } else if (result.redirected) {
            if (FreeNetworks.isPortalUrl(result.url)) {
                Uri uri = Uri.parse(result.url);
                activity.pingResult = item;
                // A parameter missing from the URL leaves its field null.
                activity.token = uri.getQueryParameter("called");
                activity.secret = uri.getQueryParameter("mac");
                activity.username = uri.getQueryParameter("sessionid");
                activity.updateProfileTip();
                return;
            }
            activity.createCircleAvatar(R.string.login_error_generic);
        } else {
            activity.resetUserState();
        }
    }
}
