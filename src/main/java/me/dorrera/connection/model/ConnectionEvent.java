package me.dorrera.connection.model;

import android.net.wifi.SupplicantState;

/**
 * Snapshot of the Wi-Fi connection handed out by the ConnectionManager: the access point in use
 * plus the radio and supplicant flags at the moment it was taken. Later changes come as new events.
 *
 */
public final class ConnectionEvent extends AccessPoint {
    /** Wi-Fi is switched on */
    public final boolean enabled;
    /** Connected: over Wi-Fi with an address, or over another network */
    public final boolean connected;
    /** A connection is still being set up */
    public final boolean connecting;
    /** The supplicant is authenticating with the access point or exchanging keys with it */
    public final boolean authenticating;
    /** The supplicant is associated with an access point, from association up to completion */
    public final boolean associated;
    /** The supplicant is disconnected */
    public final boolean disconnected;

    /**
     * The three supplicant flags are read off the given state; a null state leaves them false.
     */
    public ConnectionEvent(String ssid, String bssid, int rssi, int level, Security security,
                           int networkId, boolean enabled, boolean connected, boolean connecting,
                           SupplicantState supplicantState) {
        super(ssid, bssid, rssi, level, security, networkId);
        this.enabled = enabled;
        this.connected = connected;
        this.connecting = connecting;
        this.authenticating = supplicantState == SupplicantState.AUTHENTICATING
                || supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE
                || supplicantState == SupplicantState.GROUP_HANDSHAKE;
        this.associated = supplicantState == SupplicantState.ASSOCIATED
                || supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE
                || supplicantState == SupplicantState.GROUP_HANDSHAKE
                || supplicantState == SupplicantState.COMPLETED;
        this.disconnected = supplicantState == SupplicantState.DISCONNECTED;
    }
}
