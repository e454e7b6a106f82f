package me.dorrera.connection.model;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;

/**
 * POJO for access points.
 *
 */
public class AccessPoint implements Cloneable {
    /** The service set identifier normalized by {@link NetworkUtils#stripQuotes(String)} */
    public final String ssid;
    /** The basic service set identifier */
    public final String bssid;
    /** Signal strength in dBm */
    public final int frequency;
    /** Signal quality 0-99, see {@link NetworkUtils#rssiToQuality(int)} */
    public final int level;
    /** Signal level for display, initially equal to {@link #level} */
    public int displayLevel;
    /** The security scheme(s) of this access point */
    public final Security security;
    /** Set to -1 when this access point has no saved WifiConfiguration, else its network id */
    public int networkId;

    /**
     * The ssid is stored with one pair of surrounding quotes removed; all other values are kept as
     * given.
     */
    public AccessPoint(String ssid, String bssid, int frequency, int level,
                       Security security, int networkId) {
        this.ssid = NetworkUtils.stripQuotes(ssid);
        this.bssid = bssid;
        this.frequency = frequency;
        this.level = level;
        this.displayLevel = level;
        this.security = security;
        this.networkId = networkId;
    }

    /**
     * Updates the network id for a given AccessPoint based on their security and ssid.
     *
     * @param context a context
     * @return {@link android.net.wifi.WifiConfiguration#INVALID_NETWORK_ID} if there is no network id,
     * else the network id.
     */
    public final int updateNetworkId(Context context) {
        // The lookup goes by ssid and security type only, so a saved network matches whatever its
        // bssid.
        WifiConfiguration wifiConfiguration = ConnectionManager.getInstance(context)
                .findConfiguration(this.ssid, this.security.securityType);
        if (wifiConfiguration == null) {
            this.networkId = WifiConfiguration.INVALID_NETWORK_ID;
        } else {
            this.networkId = wifiConfiguration.networkId;
        }
        return this.networkId;
    }

    /**
     * The copy is shallow: it shares the same Security instance and strings as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AccessPoint)) {
            return false;
        }

        AccessPoint ap = (AccessPoint) o;
        // A null ssid or bssid matches only null; security is compared by
        // reference.
        return (ap.security == this.security) && (ap.networkId == this.networkId)
                && (ap.ssid == null ? this.ssid == null : ap.ssid.equals(this.ssid))
                && (ap.bssid == null ? this.bssid == null : ap.bssid.equals(this.bssid));
    }

    @Override
    public int hashCode() {
        // networkId takes part in the hash, so updateNetworkId changes it while the object sits in
        // a hash set.
        int result = (this.networkId);
        if (this.security != null) {
            result |= this.security.hashCode();
        }
        if (this.ssid != null) {
            result |= this.ssid.hashCode();
        }
        if (this.bssid != null) {
            result |= this.bssid.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "ssid=" + this.ssid
                + ", bssid=" + this.bssid
                + ", level=" + this.level + " (" + this.displayLevel + ")"
                + ", security=" + this.security.securityType
                + ", netId=" + this.networkId;
    }
}
