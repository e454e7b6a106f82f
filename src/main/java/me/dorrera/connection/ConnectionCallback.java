package me.dorrera.connection;

import me.dorrera.connection.model.ConnectionEvent;

/**
 * Callback receiving a connection event from the ConnectionManager.
 *
 */
public interface ConnectionCallback extends ConnectionManager.ConnectionChangeListener {
    /**
     * Receives the event together with the manager that reported it, as other change listeners do.
     */
    void onConnectionResult(ConnectionManager connectionManager, ConnectionEvent connectionEvent);
}
