/*
 * Callback that receives the list of WifiNetwork entries found by a scan.
 */
package me.dorrera.connection2;

import java.util.List;

import me.dorrera.wifi.ConnectionStatus;

import me.dorrera.wifi.model.WifiNetwork;

public interface NetworkListListener extends ConnectionStatus.Listener {
    void onNetworksScanned(List<WifiNetwork> results);
}
