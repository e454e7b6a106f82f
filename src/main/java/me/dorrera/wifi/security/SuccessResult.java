/*
 * Immutable holder of one success flag, printed as success=true or success=false.
 */
package me.dorrera.wifi.security;

public final class SuccessResult {
    public final boolean success;

    public SuccessResult(boolean success) {
        this.success = success;
    }

    @Override
    public final String toString() {
        return "success=" + success;
    }
}
