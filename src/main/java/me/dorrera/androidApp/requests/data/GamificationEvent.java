/*
 * Records one gamification action as a Cacheable with user, action, subject, venue, Wi-Fi and
 * location details. Each event is stamped at creation with the current time in seconds and the
 * device's UTC offset in hours. create is the normal entry point, and read and write keep a fixed
 * field order for Kryo. Events are matched by timestamp, offset and user id.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

/**
 * Represents a single gamification event.
 */
public class GamificationEvent implements Cacheable {
    public String userId;
    public String action;
    public String subject;
    public String venueId;
    public String ssid;
    public String bssid;
    public String status;
    public double latitude;
    public double longitude;
    public long timestamp;
    public int timezoneOffset;

    protected GamificationEvent() {}

    public static GamificationEvent create(String userId, String action, String subject, String venueId,
                                           String ssid, String bssid, String status, Geolocation location) {
        final GamificationEvent event = new GamificationEvent();
        event.userId = userId;
        event.action = action;
        event.subject = subject;
        event.venueId = venueId;
        // The Wi-Fi identifiers are normalized by NetworkUtils helpers before they are stored.
        event.ssid = NetworkUtils.stripQuotes(ssid);
        event.bssid = NetworkUtils.toDashedBssid(bssid);
        event.status = status;
        // A null location leaves both coordinates at 0, which hasLocation reports as no location.
        if (location != null) {
            event.latitude = location.latitude;
            event.longitude = location.longitude;
        }
        // Seconds since the epoch, so two events created within the same second share a timestamp.
        event.timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        final TimeZone tz = TimeZone.getDefault();
        // getOffset includes daylight saving at the current instant. toHours truncates, so an
        // offset of +5:30 (19,800,000 ms) is stored as 5.
        final long totalOffsetMs = tz.getOffset(System.currentTimeMillis());
        event.timezoneOffset = (int)TimeUnit.MILLISECONDS.toHours(totalOffsetMs);
        return event;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final GamificationEvent event = (GamificationEvent) value;
        // Two events from the same user with the same second and offset compare EQUAL, whatever
        // their action or subject.
        return this.timestamp == event.timestamp
                && this.timezoneOffset == event.timezoneOffset
                && this.userId.equals(event.userId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    public final boolean hasLocation() {
        // Returns false when either coordinate is exactly 0; for example, (0, 12.5) counts as no
        // location.
        return latitude != 0 && longitude != 0;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        action = input.readString();
        subject = input.readString();
        venueId = input.readString();
        ssid = input.readString();
        bssid = input.readString();
        status = input.readString();
        latitude = input.readDouble();
        longitude = input.readDouble();
        timestamp = input.readLong();
        timezoneOffset = input.readInt();
    }

    @Override
    public String toString() {
        // The timestamp is left out of this text.
        return "userId=" + userId + " action=" + action + " subject=" + subject + " venueId=" + venueId +
                " ssid=" + ssid + " bssid=" + bssid + " st=" + status +
                " latitude=" + latitude + " longitude=" + longitude +
                " timezone=" + timezoneOffset;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        output.writeString(action);
        output.writeString(subject);
        output.writeString(venueId);
        output.writeString(ssid);
        output.writeString(bssid);
        output.writeString(status);
        output.writeDouble(latitude);
        output.writeDouble(longitude);
        output.writeLong(timestamp);
        output.writeInt(timezoneOffset);
    }
}
