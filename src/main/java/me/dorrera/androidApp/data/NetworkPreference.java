/*
 * Holds a network preference keyed by SSID, with an enabled flag and a last-updated time. Kryo
 * persists it through read and write, and compare decides when two records count as the same cache
 * entry.
 */
package me.dorrera.androidApp.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class NetworkPreference implements Cacheable<NetworkPreference> {
    private String ssid;
    private boolean enabled;
    private long lastUpdated;

    /**
     * Only ssid is compared, so records that differ just in enabled or lastUpdated count as EQUAL.
     * A null ssid on this side throws NullPointerException.
     */
    @Override
    public final Cacheable.ComparisonResult compare(final NetworkPreference another) {
        final NetworkPreference otherElement = another;
        return this.ssid.equals(otherElement.ssid) ? Cacheable.ComparisonResult.EQUAL : Cacheable.ComparisonResult.DIFFERENT;
    }

    protected NetworkPreference() {
    }

    /**
     * Fields are read as long, string, boolean, the same order write uses; changing one order
     * without the other breaks already stored data.
     */
    @Override
    public final void read(final Kryo converter, final Input reader) {
        this.lastUpdated = reader.readLong();
        this.ssid = reader.readString();
        this.enabled = reader.readBoolean();
    }

    @Override
    public final void write(final Kryo converter, final Output writer) {
        writer.writeLong(this.lastUpdated);
        writer.writeString(this.ssid);
        writer.writeBoolean(this.enabled);
    }
}
