package me.dorrera.androidApp.connect;

/**
 * {@link Runnable} that runs the network selection again, with a fresh connectivity test
 *
 * @see ConnectionManager#refresh()
 */
final class ShutdownTask implements Runnable {
    private final ConnectionManager owner;

    ShutdownTask(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // refresh works on the started instance, which is the owner.
        ConnectionManager.refresh();
    }
}
