/*
 * Holds a fixed lookup from Wi-Fi frequency to channel number, filled once by the static
 * initializer. Example: CHANNELS.get(2437) returns 6, while get on an unlisted frequency returns
 * the SparseIntArray default of 0 unless a fallback is passed.
 */
package me.dorrera.androidApp.network.status;

import android.util.SparseIntArray;

/**
 * Class for handling different frequencies and channels
 */
public final class WifiChannels {
    /**
     * The initial capacity of 14 covers only the 2.4GHz entries; SparseIntArray grows to hold all
     * 38.
     */
    public final static SparseIntArray CHANNELS = new SparseIntArray(14);

    static {
        // 2.4GHz range
        CHANNELS.put(2412, 1);
        CHANNELS.put(2417, 2);
        CHANNELS.put(2422, 3);
        CHANNELS.put(2427, 4);
        CHANNELS.put(2432, 5);
        CHANNELS.put(2437, 6);
        CHANNELS.put(2442, 7);
        CHANNELS.put(2447, 8);
        CHANNELS.put(2452, 9);
        CHANNELS.put(2457, 10);
        CHANNELS.put(2462, 11);
        CHANNELS.put(2467, 12);
        CHANNELS.put(2472, 13);
        // 2484 maps to 14 without following the 5 MHz steps of the entries before it.
        CHANNELS.put(2484, 14);
        // 5GHz range
        CHANNELS.put(5180, 36);
        CHANNELS.put(5200, 40);
        CHANNELS.put(5220, 44);
        CHANNELS.put(5240, 48);
        CHANNELS.put(5260, 52);
        CHANNELS.put(5280, 56);
        CHANNELS.put(5300, 60);
        CHANNELS.put(5320, 64);
        CHANNELS.put(5500, 100);
        CHANNELS.put(5520, 104);
        CHANNELS.put(5540, 108);
        CHANNELS.put(5560, 112);
        CHANNELS.put(5580, 116);
        CHANNELS.put(5600, 120);
        CHANNELS.put(5620, 124);
        CHANNELS.put(5640, 128);
        CHANNELS.put(5660, 132);
        CHANNELS.put(5680, 136);
        CHANNELS.put(5700, 140);
        CHANNELS.put(5745, 149);
        CHANNELS.put(5765, 153);
        CHANNELS.put(5785, 157);
        CHANNELS.put(5805, 161);
        CHANNELS.put(5825, 165);
    }

}
