package me.dorrera.connection2;

import me.dorrera.wifi.ConnectionStatus;

/**
 * Declares nothing beyond ConnectionStatus.Listener.
 */
public interface WifiStateListener extends ConnectionStatus.Listener {
}
