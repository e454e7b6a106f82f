/*
 * Rx action for the success screen's throttled OK clicks; it ignores the emitted value and calls
 * openMyNetworks.
 */
package me.dorrera.androidApp;

import rx.functions.Action1;

final class OpenNetworksCallback implements Action1<Object> {
    private final ConnectSuccessDialog dialog;

    OpenNetworksCallback(ConnectSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call(Object o) {
        // Move to the next step
        dialog.openMyNetworks();
    }
}
