package me.dorrera.database;

/**
 * One NetworksNoRemoved row, with fields in table column order.
 */
public final class NoRemovedEntry {
        public String ssid;
        public long timeLastRemove;
        public int removeErrorTimes;
}
