package me.dorrera.connection2;

/**
 * Package-private and declares nothing beyond ConnectionStatus.Listener.
 */
interface WifiStateListener extends ConnectionStatus.Listener {
}
