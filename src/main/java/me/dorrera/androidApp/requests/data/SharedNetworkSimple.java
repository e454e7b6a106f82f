/*
 * Represents a shared network by address, SSID and a verified flag, parsed from JSON and cached
 * through Kryo. It has two comparisons: compare gives cache identity by mac, while compareTo
 * orders by SSID ignoring case for sorting.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class SharedNetworkSimple implements Comparable, Cacheable {

    public String mac;
    public String ssid;
    public boolean verified;

    protected SharedNetworkSimple() {
    }

    public static SharedNetworkSimple fromJson(JsonObject obj) {
        SharedNetworkSimple shn = new SharedNetworkSimple();
        shn.mac = me.dorrera.util.JsonUtils.getString(obj.get("mac"));
        shn.ssid = me.dorrera.util.JsonUtils.getString(obj.get("ssid"));
        // verified is true only when "state" is 1. The default -1 covers a missing value, so an
        // absent state means unverified, and state 0 or 2 also gives false.
        shn.verified = me.dorrera.util.JsonUtils.getInt(obj.get("state"),-1)==1;
        return shn;
    }

    @Override
    public final ComparisonResult compare(Object o) {
        SharedNetworkSimple other = (SharedNetworkSimple) o;
        ComparisonResult result = mac.equals(other.mac) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        return result;
    }

    @Override
    public int compareTo(Object another) {
        SharedNetworkSimple other = (SharedNetworkSimple) another;
        // "Home" and "home" compare as 0 even if their macs differ, so sort order and cache
        // identity can disagree.
        return this.ssid.compareToIgnoreCase(other.ssid);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // The order mac, ssid, verified must match write.
        mac = input.readString();
        ssid = input.readString();
        verified = input.readBoolean();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("mac").append("=").append(mac);
        buf.append(", ").append("ssid").append("=").append(ssid);
        buf.append(", ").append("verified").append("=").append(verified);
        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(mac);
        output.writeString(ssid);
        output.writeBoolean(verified);
    }
}
