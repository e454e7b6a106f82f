package me.dorrera.androidApp.requests.data;

import me.dorrera.androidApp.data.DorreraUser;

import lib.ByteInput;
import lib.ByteOutput;
import lib.Cacheable;
import lib.SerializationContext;

/**
 * One scan's counts per radio type with its geocode. userKey is null for a scan without a user.
 */
public class WimapScan implements Cacheable {
    public DorreraGeocode geocode;
    public boolean complete;
    public String userKey;
    public int wifiCount;
    public int bleCount;
    public int cellCount;
    public int bluetoothCount;

    protected WimapScan() {}

    /**
     * A null geocode throws NullPointerException. Any negative count throws
     * IllegalArgumentException. A null user is allowed.
     */
    public static WimapScan create(DorreraUser user, int wifiCount, int bleCount, int cellCount, int bluetoothCount, DorreraGeocode dorreraGeocode, boolean complete) {
        if (dorreraGeocode == null) {
            throw new NullPointerException();
        }

        if (wifiCount < 0) {
            throw new IllegalArgumentException();
        }

        if (bleCount < 0) {
            throw new IllegalArgumentException();
        }

        if (cellCount < 0) {
            throw new IllegalArgumentException();
        }

        if (bluetoothCount < 0) {
            throw new IllegalArgumentException();
        }

        WimapScan wimapScan = new WimapScan();

        if(user != null) {
            // The provider prefix is joined directly to the id, with no separator.
            wimapScan.userKey = user.provider.prefix + user.id;
        }

        wimapScan.wifiCount = wifiCount;
        wimapScan.bleCount = bleCount;
        wimapScan.cellCount = cellCount;
        wimapScan.bluetoothCount = bluetoothCount;
        wimapScan.geocode = dorreraGeocode;
        wimapScan.complete = complete;

        return wimapScan;
    }

    @Override
    public final void read(SerializationContext context, ByteInput input) {
        userKey = input.readString();
        wifiCount = input.readVarInt(true);
        bleCount = input.readVarInt(true);
        cellCount = input.readVarInt(true);
        bluetoothCount = input.readVarInt(true);
        geocode = context.readObject(input, DorreraGeocode.class);

        // Boolean stored as a single byte
        input.require(1);
        // require(1) makes sure the byte is buffered. Any value other than 1 reads as false.
        complete = input.buffer[input.position++] == 1;
    }

    @Override // lib.Cacheable
    public final void write(SerializationContext context, ByteOutput output) {
        output.writeString(userKey);
        output.writeVarInt(wifiCount, true);
        output.writeVarInt(bleCount, true);
        output.writeVarInt(cellCount, true);
        output.writeVarInt(bluetoothCount, true);
        context.writeObject(output, geocode);
        output.writeBoolean(complete);
    }

    @Override // lib.Cacheable
    public final int match(Cacheable other) {
        // Never SAME, so every scan stays a separate cache entry.
        return Cacheable.Match.DIFFERENT;
    }

}
