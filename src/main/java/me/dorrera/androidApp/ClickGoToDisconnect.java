/*
 * View click listener that passes the tap to the activity's connectCurrentNetwork, which does the
 * work; it keeps no state of its own.
 */
package me.dorrera.androidApp;

import android.view.View;

final class ClickGoToDisconnect implements View.OnClickListener {
    private final WifiManagerActivity activity;

    ClickGoToDisconnect(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.connectCurrentNetwork();
    }
}
