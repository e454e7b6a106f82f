package me.dorrera.androidApp;

/**
 * A handled OK click moves on to the networks screen.
 */
final class OpenNetworksCallback implements f.c.b_2 {
    private final ConnectSuccessDialog dialog;

    OpenNetworksCallback(ConnectSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a(Object o) {
        // Move to the next step
        dialog.openMyNetworks();
    }
}
