package me.dorrera.androidApp;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation button: acts as the back key of its activity.
 */
final class BackButtonListener implements View.OnClickListener {
    private final Activity activity;

    BackButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
