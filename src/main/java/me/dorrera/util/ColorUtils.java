/*
 * Replaces the alpha byte of a packed ARGB color with alpha.
 */
package me.dorrera.util;

public final class ColorUtils {
    public static int withAlpha(final int color, final int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
