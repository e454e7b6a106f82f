/*
 * Click listener that toggles the drawer of the given NavigationDrawerActivity each time its view
 * is clicked.
 */
package me.dorrera.androidApp;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    private final NavigationDrawerActivity activity;

    ActionClickListener(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleDrawer();
    }
}
