package me.dorrera.database;

import java.util.List;

/**
 * Plain field holder with no behavior. Every field keeps its Java default (zero, false or null)
 * until assigned, so selected starts false as well.
 */
public final class NetworkSettings {
    public int priority;
    public long expiresAt;
    public List<String> tags;
    public long lastSync;
    public String imageUrl;
    public long cacheTime;
    public String title;
    public String description;
    public String motto;
    public String logoUrl;
    public String thumbnailUrl;
    public String phone;
    public String email;
    public String facebookUrl;
    public String twitterUrl;
    public String websiteUrl;
    public int width;
    public int height;
    public int rotation;
    public int zoom;
    public int minAge;
    public int maxAge;
    public boolean featured;
    public boolean verified;
    public boolean editable;
    public boolean visible;
    public boolean enabled;
    public boolean locked;
    public boolean online;
    public boolean offline;
    public boolean archived;
    public String street;
    public String city;
    public String state;
    public String country;
    public String zipCode;
    public String address;
    public String slogan;
    public boolean selected = false;
}
