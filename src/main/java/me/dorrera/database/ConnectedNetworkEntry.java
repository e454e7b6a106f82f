package me.dorrera.database;

/**
 * One networksConnected row: a network the SDK has connected to, with its byte and time counters
 * and its failure record. The signal fields are kept in memory only.
 */
public final class ConnectedNetworkEntry {
    public String bssid;
    public String ssid;
    /** Connection and byte counters: totals since the first connection, last and previous update. */
    public int connectionCount;
    public long firstConnectionTime;
    public long firstTotalBytes;
    public long lastUpdateTime;
    public long previousUpdateTime;
    public long totalBytes;
    public long previousTotalBytes;
    public long rxBytes;
    public long previousRxBytes;
    public long txBytes;
    public long previousTxBytes;
    public long timeTotal;
    public long dataTotal;
    public boolean savedNetwork;
    public double latitude;
    public double longitude;
    /** The NetworkType name of the network. */
    public String type;
    /** Failure record: count, time and signal of the last failure. */
    public int errorTimes;
    public long errorTimestamp;
    public int rssi;
    public long signalSum;
    public int signalSamples;
    public int maxSignal;
}
