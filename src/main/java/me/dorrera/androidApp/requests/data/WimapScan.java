package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.processing.Cacheable;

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
            wimapScan.userKey = user.provider.code + user.userId;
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
    public final void read(Kryo context, Input input) {
        userKey = input.readString();
        wifiCount = input.readVarInt(true);
        bleCount = input.readVarInt(true);
        cellCount = input.readVarInt(true);
        bluetoothCount = input.readVarInt(true);
        geocode = context.readObject(input, DorreraGeocode.class);

        // Boolean stored as a single byte; any value other than 1 reads as false.
        complete = input.readBoolean();
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(userKey);
        output.writeVarInt(wifiCount, true);
        output.writeVarInt(bleCount, true);
        output.writeVarInt(cellCount, true);
        output.writeVarInt(bluetoothCount, true);
        context.writeObject(output, geocode);
        output.writeBoolean(complete);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // Never SAME, so every scan stays a separate cache entry.
        return Cacheable.ComparisonResult.DIFFERENT;
    }

}
