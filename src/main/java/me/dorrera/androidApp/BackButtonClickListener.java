/*
 * Click listener that calls openWifiManager on the remove prompt dialog, which uses it for its
 * positive button.
 */
package me.dorrera.androidApp;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    private final ConnectRemovePromptDialog parent;

    BackButtonClickListener(ConnectRemovePromptDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.openWifiManager();
    }
}
