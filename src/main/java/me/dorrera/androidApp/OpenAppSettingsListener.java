/*
 * Click handler that opens the system's application details settings screen for this app, using a
 * "package:" URI built from the fragment activity's package name.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenAppSettingsListener implements View.OnClickListener {
    private final LeaderboardFragment fragment;

    OpenAppSettingsListener(LeaderboardFragment leaderboardFragment) {
        this.fragment = leaderboardFragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.fragment.activity.getPackageName(), (String) null));
        android.content.Intent addCategory = intent.addCategory("android.intent.category.DEFAULT");
        // The intent gets the default category and three launch flags before the fragment starts
        // it, and the fragment's activity must still be set when the click arrives.
        this.fragment.startActivity(addCategory.addFlags(268435456).addFlags(1073741824).addFlags(8388608));
    }
}
