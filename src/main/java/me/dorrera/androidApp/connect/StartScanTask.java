package me.dorrera.androidApp.connect;

import me.dorrera.connection.ConnectionManager;

/**
 * {@link Runnable} that asks the system for a new Wi-Fi scan
 *
 */
final class StartScanTask implements Runnable {
    private final me.dorrera.androidApp.connect.ConnectionManager owner;

    StartScanTask(me.dorrera.androidApp.connect.ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The results come back through the scan listeners, as for any scan.
        ConnectionManager.getInstance(owner.context).getWifiManager().startScan();
    }
}
