/*
 * Counts visitors per device family from a JSON object and stores the counts with Kryo.
 * deviceNames, deviceIcons and counts are parallel arrays: index i in counts belongs to the name
 * and drawable at index i. All three must therefore keep the same order and length.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.androidApp.R;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class MyStatsDevices implements Cacheable {
    private String key;

    public final String[] deviceNames = new String[] { "Dorrera App", "iPhone", "Android",  "iPod", "iPad", "Windows Phone", "Blackberry", "Mac OS", "Windows", "Linux", "Others" };
    /**
     * Several families share one drawable: iPhone, iPod, iPad and Mac OS all use the apple icon.
     */
    public final int[] deviceIcons = new int[] {
            R.drawable.dashboard_devices_app, R.drawable.dashboard_devices_apple, R.drawable.dashboard_devices_android, R.drawable.dashboard_devices_apple, R.drawable.dashboard_devices_apple,
            R.drawable.dashboard_devices_windows, R.drawable.dashboard_devices_blackberry, R.drawable.dashboard_devices_apple, R.drawable.dashboard_devices_windows,
            R.drawable.dashboard_devices_linux, R.drawable.dashboard_devices_circle};

    public int[] counts = new int[deviceNames.length];

    public static MyStatsDevices fromJson(String key, JsonObject o) {
        MyStatsDevices r = new MyStatsDevices();
        r.key = key;
        // The JSON key mac fills the Mac OS slot (7) and pc fills the Windows slot (8). Each key
        // passes 0 as its fallback.
        r.counts[0] = JsonUtils.getInt(o.get("dorrera_app"), 0);
        r.counts[1] = JsonUtils.getInt(o.get("iphone"), 0);
        r.counts[2] = JsonUtils.getInt(o.get("android"), 0);
        r.counts[3] = JsonUtils.getInt(o.get("ipod"), 0);
        r.counts[4] = JsonUtils.getInt(o.get("ipad"), 0);
        r.counts[5] = JsonUtils.getInt(o.get("windows_phone"), 0);
        r.counts[6] = JsonUtils.getInt(o.get("blackberry"), 0);
        r.counts[7] = JsonUtils.getInt(o.get("mac"), 0);
        r.counts[8] = JsonUtils.getInt(o.get("pc"), 0);
        r.counts[9] = JsonUtils.getInt(o.get("linux"), 0);
        r.counts[10] = JsonUtils.getInt(o.get("others"), 0);
        return r;
    }

    @Override public final ComparisonResult compare(Object other) {
        return key.equals(((MyStatsDevices) other).key)
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        key = input.readString();
        // No length is stored: write emits one varint per count, and read takes exactly
        // deviceNames.length (11) of them. Changing the number of devices therefore changes the
        // stream layout.
        counts = input.readInts(deviceNames.length, true);
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(key);
        output.writeInts(counts, true);
    }
}
