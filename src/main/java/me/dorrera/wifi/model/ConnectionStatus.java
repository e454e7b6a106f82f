/*
 * Snapshot of the current Wi-Fi connection: the WifiNetwork fields plus six flags for the Wi-Fi
 * state, the connection and the Wi-Fi Direct connection. equals compares the flags and then the
 * WifiNetwork fields, while hashCode and toString build on the parent's versions.
 */
package me.dorrera.wifi.model;

public final class ConnectionStatus extends WifiNetwork {
    public final boolean connected;
    public final boolean connecting;
    public final boolean wifi;
    public final boolean wifiDirectConnected;
    public final boolean wifiDirectConnecting;
    public final boolean wifiEnabled;

    public ConnectionStatus(String ssid, String bssid, int rssi, int level,
            SecurityInfo security, int networkId,
            boolean wifiEnabled, boolean wifi, boolean connected, boolean connecting,
            boolean wifiDirectConnected, boolean wifiDirectConnecting) {

        super(ssid, bssid, rssi, level, security, networkId);

        this.wifiEnabled = wifiEnabled;
        this.wifi = wifi;
        this.connected = connected;
        this.connecting = connecting;
        this.wifiDirectConnected = wifiDirectConnected;
        this.wifiDirectConnecting = wifiDirectConnecting;
    }

    @Override
    public final boolean equals(Object other) {
        // Only another ConnectionStatus can match here.
        boolean result = other != null && other instanceof ConnectionStatus;
        if (result) {
            ConnectionStatus o = (ConnectionStatus) other;
            // All six flags must agree before super.equals compares security type, networkId, ssid
            // and bssid.
            result = o.wifiEnabled == this.wifiEnabled && o.wifi == this.wifi &&
                    o.connected == this.connected && o.connecting == this.connecting &&
                    o.wifiDirectConnected == this.wifiDirectConnected &&
                    o.wifiDirectConnecting == this.wifiDirectConnecting &&
                    super.equals(other);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Uses only the parent's fields. Two statuses that are equal also share those fields, so
        // their hashes agree.
        return super.hashCode();
    }

    @Override
    public final String toString() {
        // Appends the flags after the parent's text; wfconnected and wfconnecting are the Wi-Fi
        // Direct flags.
        return super.toString()
                + ", wifiEnabled=" + this.wifiEnabled
                + ", wifi=" + this.wifi
                + ", connected=" + this.connected
                + ", connecting=" + this.connecting
                + ", wfconnected=" + this.wifiDirectConnected
                + ", wfconnecting=" + this.wifiDirectConnecting;
    }
}
