/*
 * Holds the Foursquare venue id and name attached to a network. It is built from the "fsq" JSON
 * object or from offline data, and is cached through Kryo as two strings in a fixed order.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.util.JsonUtils;

public class WimapNetworkFoursquareBind implements KryoSerializable {

    /**
     * May be null
     */
    public String id;
    /**
     * May be null
     */
    public String name;

    protected WimapNetworkFoursquareBind() {
    }

    WimapNetworkFoursquareBind(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Null JSON gives a null bind rather than an empty one, so a network without "fsq" has no bind
     * at all.
     */
    static WimapNetworkFoursquareBind fromJson(JsonObject json) {
        return json == null ? null : new WimapNetworkFoursquareBind(
                JsonUtils.getString(json.get("id")),
                JsonUtils.getString(json.get("name")));
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Kryo's readString and writeString carry null, so either field can be null and still read
        // back as null.
        id = input.readString();
        name = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(id);
        output.writeString(name);
    }
}
