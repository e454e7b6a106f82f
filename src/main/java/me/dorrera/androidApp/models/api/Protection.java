/*
 * Lists Wi-Fi protection types and decodes an integer by ordinal position, so 0 gives UNKNOWN and
 * 5 gives PAID. Any other integer, such as -1 or 6, also falls back to UNKNOWN.
 */
package me.dorrera.androidApp.models.api;

import kotlin.collections.ArraysKt;

public enum Protection {
    UNKNOWN,
    OPEN,
    WPA_PSK,
    WPA_EAP,
    CAPTIVE,
    PAID;

    public static final Companion Companion = new Companion();

    public static final Protection fromInt(int value) {
        return Companion.fromInt(value);
    }

    public static final class Companion {

        private Companion() {
        }

        public final Protection fromInt(int value) {
            Protection protection = ArraysKt.getOrNull(values(), value);
            return protection != null ? protection : Protection.UNKNOWN;
        }
    }
}
