/*
 * A Wi-Fi network seen at one place and time, holding ssid, bssid, security, frequency,
 * coordinates, accuracy, a timestamp and a private score. It is built through create and cached
 * through Kryo with read and write. compare matches entries by bssid and then orders the matching
 * ones by score. The stream carries no field names, so read and write must list the same fields in
 * the same order with the same types.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class WimapMapping implements Cacheable {
    public String ssid;
    public String bssid;
    public String security;
    public int frequency;
    public double latitude;
    public double longitude;
    public float accuracy;
    public long timestamp;
    /**
     * Set only by create or read, and used only by compare and toString.
     */
    private float score;

    protected WimapMapping() {}

    public static WimapMapping create(final String ssid,
                                      final String bssid,
                                      final String security,
                                      final int frequency,
                                      final double latitude,
                                      final double longitude,
                                      final float accuracy,
                                      final long timestamp,
                                      final float score) {
        // Both identifiers must be non-null because compare calls bssid.equals; security may be
        // null, since Kryo's writeString accepts null.
        if (ssid == null) {
            throw new NullPointerException();
        }
        if (bssid == null) {
            throw new NullPointerException();
        }

        WimapMapping mapping = new WimapMapping();
        mapping.ssid = ssid;
        mapping.bssid = bssid;
        mapping.security = security;
        mapping.frequency = frequency;
        mapping.latitude = latitude;
        mapping.longitude = longitude;
        mapping.accuracy = accuracy;
        mapping.timestamp = timestamp;
        mapping.score = score;

        return mapping;
    }

    @Override
    public final ComparisonResult compare(final Object other) {
        // other must be a WimapMapping; any other type throws ClassCastException.
        WimapMapping otherMapping = (WimapMapping) other;

        if (bssid.equals(otherMapping.bssid)) {
            // Ties go to the other entry: with this score 0.5, another 0.5 gives BIGGER and
            // another 0.4 gives SMALLER.
            if (otherMapping.score >= score) {
                return ComparisonResult.BIGGER;
            } else {
                return ComparisonResult.SMALLER;
            }
        } else {
            // A different bssid is never ordered by score, however close the two places are.
            return ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        // Same order as write: three strings, then int, two doubles, float, long and float.
        ssid = input.readString();
        bssid = input.readString();
        security = input.readString();
        frequency = input.readInt();
        latitude = input.readDouble();
        longitude = input.readDouble();
        accuracy = input.readFloat();
        timestamp = input.readLong();
        score = input.readFloat();
    }

    @Override
    public String toString() {
        return "ssid=" + ssid + " st=" + security + " (" + latitude + "," + longitude + "," + frequency + "," + score + "," + bssid + ")";
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        // The numbers are fixed width, so each entry spends 36 bytes on them after its strings.
        output.writeString(ssid);
        output.writeString(bssid);
        output.writeString(security);
        output.writeInt(frequency);
        output.writeDouble(latitude);
        output.writeDouble(longitude);
        output.writeFloat(accuracy);
        output.writeLong(timestamp);
        output.writeFloat(score);
    }
}
