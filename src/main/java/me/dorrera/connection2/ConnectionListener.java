/*
 * Callback that receives a connection change as both the wifi ConnectionStatus object and the
 * model snapshot of the same name.
 */
package me.dorrera.connection2;

import me.dorrera.wifi.ConnectionStatus;

public interface ConnectionListener extends ConnectionStatus.Listener {
    void onConnectionChanged(ConnectionStatus connectionStatus, me.dorrera.wifi.model.ConnectionStatus wifiStatus);
}
