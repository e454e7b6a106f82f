package me.dorrera.connection;

/**
 * Listener for connection changes of the ConnectionManager.
 *
 */
public interface ConnectionListener extends ConnectionManager.ConnectionChangeListener {
}
