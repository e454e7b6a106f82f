/*
 * A compact network record from an offline source with no bssid, parsed from one delimited string
 * by fromSerialized and cached with Kryo. WimapNetwork.fromOffline joins it with a bssid to make a
 * full network, reading the package-private fields directly. compare returns DIFFERENT for every
 * other object, so no two offline entries are ever matched as one.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;

/**
 * A network kept for offline use
 */
public class WimapOfflineNetwork implements CacheableGeospatial {

    protected WimapOfflineNetwork() {}

    public String ssid;
    /**
     * Package-private so that WimapNetwork.fromOffline can copy these fields without getters.
     */
    boolean hasCaptive;
    int speed;
    int connections;
    int users;
    long lastConnection;
    Geolocation location;
    public String foursquareId;
    String foursquareName;

    @Override
    public final Geolocation getGeolocation() {
        return location;
    }

    @Override
    public final Cacheable.ComparisonResult compare(final Object other) {
        return Cacheable.ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(final Kryo kryo, final Input input) {
        ssid = input.readString();
        hasCaptive = input.readBoolean();
        // Plain readInt uses a fixed four bytes, unlike the variable-length ints in WimapNetwork;
        // read and write must keep this form.
        speed = input.readInt();
        connections = input.readInt();
        users = input.readInt();
        lastConnection = input.readLong();
        location = kryo.readObject(input, Geolocation.class);
        foursquareId = input.readString();
        foursquareName = input.readString();
    }

    @Override
    public String toString() {
        return ssid;
    }

    @Override
    public void write(final Kryo kryo, final Output output) {
        output.writeString(ssid);
        output.writeBoolean(hasCaptive);
        output.writeInt(speed);
        output.writeInt(connections);
        output.writeInt(users);
        output.writeLong(lastConnection);
        // writeObject takes no null, so location must be set, which fromSerialized always does.
        kryo.writeObject(output, location);
        output.writeString(foursquareId);
        output.writeString(foursquareName);
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Parses {@link WimapOfflineNetwork} from string.
     * @param offlineString - fields separated by "#@§@#": ssid, latitude, longitude, lastConnectionDate,
     *                      hasCaptive, connections, users, speed, foursquareId, foursquareName
     * @return {@link WimapOfflineNetwork}
     * @throws java.text.ParseException
     */
    public static WimapOfflineNetwork fromSerialized(String offlineString) throws ParseException {
        WimapOfflineNetwork network = new WimapOfflineNetwork();
        // The limit -1 keeps trailing empty fields. An entry ending in an empty Foursquare id and
        // name still splits into ten parts; without the limit those parts are dropped and reading
        // parameters[8] throws ArrayIndexOutOfBoundsException.
        String[] parameters = offlineString.split("#@\u00a7@#", -1);
        int idx = 0;
        network.ssid = parameters[idx++];
        // parse the geolocation
        network.location = Geolocation.of(Double.parseDouble(parameters[idx++]), Double.parseDouble(parameters[idx++]));
        String lastConnection = parameters[idx++];
        // An empty date leaves lastConnection at 0; a non-empty one that fails to parse throws
        // ParseException to the caller.
        if (!TextUtils.isEmpty(lastConnection)) {
            network.lastConnection = dateFormat.parse(lastConnection).getTime();
        }
        // add network state
        network.hasCaptive = "1".equals(parameters[idx++]);
        // The counts are read in the order connections, users, speed; a non-numeric count throws
        // NumberFormatException.
        network.connections = Integer.parseInt(parameters[idx++]);
        network.users = Integer.parseInt(parameters[idx++]);
        network.speed = Integer.parseInt(parameters[idx++]);
        String foursquareId = parameters[idx++];
        // Empty strings stay null, so fromOffline's null check on the id skips making a bind.
        if (!TextUtils.isEmpty(foursquareId)) {
            network.foursquareId = foursquareId;
        }
        String foursquareName = parameters[idx++];
        if (!TextUtils.isEmpty(foursquareName)) {
            network.foursquareName = foursquareName;
        }
        return network;
    }
}
