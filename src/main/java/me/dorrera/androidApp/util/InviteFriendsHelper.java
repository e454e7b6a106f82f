/*
 * Starts a friend-invite flow that depends on how the user signed in. Users whose provider is
 * GOOGLE get an app-invite intent with a deep link and a call-to-action caption. Other signed-in
 * users get the share library's AppInviteDialog when it can be shown, and signed-out users are
 * sent to LoginActivity. Results come back to the activity's onActivityResult under request codes
 * 5050 and 3882.
 */
package me.dorrera.androidApp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import me.dorrera.androidApp.LoginActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.data.DorreraUser;

public final class InviteFriendsHelper {
    public static void invite(Activity activity) {
        /* start intent */
        if (DorreraUser.isLoggedIn(activity)) {
            // The provider is read from the cached user record.
            DorreraUser.LoginProvider loginProvider = DorreraUser.getCached(activity).provider;
            if (loginProvider == DorreraUser.LoginProvider.GOOGLE) {
                String title = activity.getString(R.string.tell_a_friend_subject);
                String message = activity.getString(R.string.tell_a_friend_object);
                Uri deepLink = Uri.parse("http://company.example/mobile");
                String ctaCaption = activity.getString(R.string.tell_a_friend_button);
                Intent intent = new AppInviteInvitation.IntentBuilder(title)
                        .setMessage(message)
                        .setDeepLink(deepLink)
                        .setCallToActionText(ctaCaption)
                        .build();
                activity.startActivityForResult(intent, 5050);
            } else if (AppInviteDialog.canShow()) {
                AppInviteContent.Builder builder = new AppInviteContent.Builder();
                builder.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID");
                builder.setPreviewImageUrl("http://company.example/assets/img/fb-invite.png");
                AppInviteDialog.show(activity, builder.build());
            }
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            // This method does not try the invite again after login.
            activity.startActivityForResult(intent, 3882);
        }
    }
}
