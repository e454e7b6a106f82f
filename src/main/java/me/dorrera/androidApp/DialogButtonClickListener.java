/*
 * Click listener that forwards every click to the navigation drawer activity's onBackPressed, so
 * the button behaves like the back key.
 */
package me.dorrera.androidApp;

import android.view.View;

final class DialogButtonClickListener implements View.OnClickListener {
    private final NavigationDrawerActivity navigationDrawerActivity;

    DialogButtonClickListener(NavigationDrawerActivity activity) {
        navigationDrawerActivity = activity;
    }

    @Override
    public void onClick(View v) {
        navigationDrawerActivity.onBackPressed();
    }
}
