/*
 * Immutable pair of flags reporting whether a network was found and whether it was disconnected;
 * toString prints both.
 */
package me.dorrera.wifi.security;

public final class DisconnectResult {
    public final boolean disconnected;
    public final boolean found;

    public DisconnectResult(boolean found, boolean disconnected) {
        this.found = found;
        this.disconnected = disconnected;
    }

    @Override
    public final String toString() {
        return "found=" + found + ", disconnected=" + disconnected;
    }
}
