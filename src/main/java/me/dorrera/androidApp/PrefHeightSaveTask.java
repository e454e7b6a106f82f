package me.dorrera.androidApp;

// Saves the scroll view height into the dialog arguments.
final class PrefHeightSaveTask implements Runnable {
    private final ConnectValidateDialog validateDialog;

    PrefHeightSaveTask(ConnectValidateDialog dialog) {
        this.validateDialog = dialog;
    }

    @Override
    public void run() {
        // Stores the scroll view height under connect_prh; the value is 0 if this runs before
        // layout.
        this.validateDialog.args.putInt(
                "connect_prh", validateDialog.scrollView.getHeight());
    }
}
