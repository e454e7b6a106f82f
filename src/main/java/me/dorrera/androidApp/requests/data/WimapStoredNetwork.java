package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.Iterator;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.database.NetworkDetails;
import me.dorrera.processing.Cacheable;

/**
 * A stored scan result with a position, identified in the cache by BSSID.
 */
public class WimapStoredNetwork implements CacheableGeospatial {
    float signalLevel;
    Geolocation location;
    int sortIndex;
    String bssid;
    String name;
    boolean hidden;
    String security;
    NetworkDetails details;

    /**
     * Null input gives null and an empty list gives an empty list. The order is kept. Every
     * element must be a WimapStoredNetwork, or the cast throws.
     */
    public static ArrayList toNetworks(ArrayList arrayList) {
        if(arrayList == null) {
            return null;
        }

        ArrayList networks = new ArrayList(arrayList.size());

        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            WimapStoredNetwork wimapStoredNetwork = (WimapStoredNetwork) it.next();

            networks.add(WimapNetwork.fromStored(wimapStoredNetwork));
        }

        return networks;
    }


    @Override // me.dorrera.androidApp.cache.CacheableGeospatial
    public final Geolocation getGeolocation() {
        return this.location;
    }

    @Override
    public final void read(Kryo context, Input input) {
        name = input.readString();
        bssid = input.readString();

        // Boolean stored as a single byte; only a stored 1 means hidden.
        hidden = input.readBoolean();

        security = input.readString();
        // The float is stored as its raw bits, so the signal level round-trips exactly.
        signalLevel = Float.intBitsToFloat(input.readInt());
        sortIndex = input.readInt();

        location = context.readObject(input, Geolocation.class);
        // details may be null, but location is always written and read.
        details = context.readObjectOrNull(input, NetworkDetails.class);
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(this.name);
        output.writeString(this.bssid);
        output.writeBoolean(this.hidden);
        output.writeString(this.security);
        output.writeInt(Float.floatToIntBits(this.signalLevel));
        output.writeInt(this.sortIndex);
        context.writeObject(output, this.location);
        context.writeObjectOrNull(output, this.details, NetworkDetails.class);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // The same BSSID seen again replaces the earlier entry, whatever its name.
        if (this.bssid.equals(((WimapStoredNetwork) other).bssid)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

    @Override
    public String toString() {
        return this.bssid + ", " + this.name;
    }
}
