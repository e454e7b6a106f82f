package me.dorrera.database;

/**
 * One network's data. The public constructor leaves latitude and longitude at zero, and this class
 * has no way to set them.
 */
public final class NetworkInfo2 {

    public String ssid;
    public String bssid;
    private double latitude;
    private double longitude;
    public int protection;
    public boolean hasData;
    public long timestamp;
    public boolean enabled;
    public boolean secured;
    public int rank;

    NetworkInfo2(){

    }

    public NetworkInfo2(String bssid, String ssid, int protection, boolean hasData, long timestamp, boolean secured, int rank) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.latitude = 0;
        this.longitude = 0;
        this.protection = protection;
        this.hasData = hasData;
        this.timestamp = timestamp;
        // New entries always start enabled.
        this.enabled = true;
        this.secured = secured;
        this.rank = rank;
    }
}
