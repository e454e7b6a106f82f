// Stand-in for com.facebook.share.widget.AppInviteDialog (Facebook's app invites, which its SDK no
// longer has): no Facebook app on this machine can show the invite, so it never can.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
        throw new IllegalStateException("App invites can't be shown here");
    }
}
