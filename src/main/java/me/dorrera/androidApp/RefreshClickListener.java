/*
 * Click listener that forwards a tap to NavigationDrawerActivity.onUserCoverClicked; the field
 * named adapter holds that activity.
 */
package me.dorrera.androidApp;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private final NavigationDrawerActivity adapter;

    RefreshClickListener(NavigationDrawerActivity adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        adapter.onUserCoverClicked();
    }
}
