/*
 * Value object for one Wi-Fi network: ssid without surrounding quotes, bssid, signal values,
 * SecurityInfo and the saved-network id. Equality and hashing use only security type, networkId,
 * ssid and bssid; rssi, level and displayLevel take no part.
 */
package me.dorrera.wifi.model;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.security.ConnectionUtils;

public class WifiNetwork implements Cloneable {
    public final String bssid;
    public final int level;
    /**
     * Not final: loadNetworkId overwrites it. Since it takes part in equals and hashCode, that
     * call changes both.
     */
    public int networkId;
    public final SecurityInfo security;
    public final String ssid;

    public final int rssi;

    /**
     * Starts equal to level and may be changed afterwards; toString shows it in parentheses after
     * level.
     */
    public int displayLevel;

    public WifiNetwork(String ssid, String bssid, int rssi, int level, SecurityInfo security,
            int networkId) {
        super();

        // Stored without one pair of surrounding quotes, so "\"Home\"" becomes Home.
        this.ssid = ConnectionUtils.stripQuotes(ssid);
        this.bssid = bssid;
        this.rssi = rssi;
        this.level = level;
        this.displayLevel = level;
        this.security = security;
        this.networkId = networkId;
    }

    public final int loadNetworkId(final Context context) {
        // Looks up the saved configuration by ssid and security type; when there is no match, the
        // id becomes -1.
        WifiConfiguration conf = ConnectionStatus.getInstance(context).findConfiguration(this.ssid, this.security.type);
        if (conf == null) {
            this.networkId = -1;
        } else {
            this.networkId = conf.networkId;
        }
        return this.networkId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same SecurityInfo.
        return super.clone();
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = other != null && other instanceof WifiNetwork;
        if (result) {
            WifiNetwork o = (WifiNetwork) other;
            // security is compared by its type. A null security, ssid or bssid matches only null.
            result = (o.security == null ? security == null : security != null && o.security.type == security.type) &&
                    o.networkId == this.networkId &&
                    (o.ssid == null ? ssid == null : o.ssid.equals(ssid)) &&
                    (o.bssid == null ? bssid == null : o.bssid.equals(bssid));
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines networkId with the hashes of the same parts that equals compares, using bitwise
        // OR, so equal networks get equal hashes.
        int hash = this.networkId;
        if (this.security != null) {
            hash |= this.security.type.hashCode();
        }
        if (this.ssid != null) {
            hash |= this.ssid.hashCode();
        }
        if (this.bssid != null) {
            hash |= this.bssid.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ssid=" + this.ssid + ", bssid=" + this.bssid
                + ", rssi=" + this.rssi
                + ", level=" + this.level + " (" + this.displayLevel + ")"
                + ", security=" + this.security.type
                + ", netId=" + this.networkId;
    }
}
