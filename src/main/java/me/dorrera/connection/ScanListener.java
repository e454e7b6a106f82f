package me.dorrera.connection;

import java.util.List;

import me.dorrera.connection.model.AccessPoint;

/**
 * Receives the access points found by a scan of the ConnectionManager.
 *
 */
public interface ScanListener extends ConnectionManager.ConnectionChangeListener {
    /**
     * Receives the full list from one scan together with the manager that produced it.
     */
    void onScanResults(ConnectionManager connectionManager, List<AccessPoint> accessPoints);
}
