// Stand-in for com.google.android.gms.appinvite.AppInviteInvitation (play-services-appinvite, not
// served): the IntentBuilder the app calls. The intent names Play services' invite screen and
// carries the texts; nothing on this machine answers it.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(CharSequence title) {
            intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");
            intent.setPackage("com.google.android.gms");
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("com.google.android.gms.appinvite.CALL_TO_ACTION_TEXT", text);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
