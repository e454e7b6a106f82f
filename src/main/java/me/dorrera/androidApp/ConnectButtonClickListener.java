/*
 * Click listener that calls retryOrDismiss on the remove prompt dialog, which wires it as its
 * negative button's listener.
 */
package me.dorrera.androidApp;

import android.view.View;

final class ConnectButtonClickListener implements View.OnClickListener {
    private final ConnectRemovePromptDialog listener;

    ConnectButtonClickListener(ConnectRemovePromptDialog parent) {
        this.listener = parent;
    }

    @Override
    public void onClick(View v) {
        listener.retryOrDismiss();
    }
}
