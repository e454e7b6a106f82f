package me.dorrera.androidApp.data;

import w.Input;
import w.Kryo;
import w.Output;
import w.Persistable;

public class NetworkPreference implements Persistable {
    private String ssid;
    private boolean enabled;
    private long lastUpdated;

    /**
     * Identity is the SSID alone, so entries for the same network match whatever their enabled
     * flag or timestamp.
     */
    @Override
    public final int compareTo(final Persistable another) {
        final NetworkPreference otherElement = (NetworkPreference) another;
        return this.ssid.equals(otherElement.ssid) ? Persistable.Match.SAME : Persistable.Match.DIFFERENT;
    }

    protected NetworkPreference() {
    }

    @Override
    public final void read(final Kryo converter, final Input reader) {
        // Field order must mirror write(); reordering only one side misreads stored records.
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
