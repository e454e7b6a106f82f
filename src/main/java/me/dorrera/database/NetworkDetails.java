package me.dorrera.database;

/**
 * Plain data holder for a network and its venue. Every field keeps its Java default until
 * assigned.
 */
public final class NetworkDetails {
    public String name;
    public String category;
    public String picture;
    public String facebookId;
    public int status;
    public boolean connected;
    public double latitude;
    public double longitude;
    public long timestamps[];
    public long startTime;
    public long endTime;
    public long updatedTime;
    public long createdTime;
    public long size;

    public String bssid;
    public String location;
    public String venueName;
    public String venueCategory;

    public long lastUpdate;
    public boolean active = false;

}
