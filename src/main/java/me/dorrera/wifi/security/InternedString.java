/*
 * Wraps a string interned through String.intern, storing null as the empty string, so equals,
 * hashCode and toString never meet null. Two wrappers are equal when their strings are equal.
 */
package me.dorrera.wifi.security;

public final class InternedString {
    private final String value;

    public InternedString(String value) {
        if (value != null) {
            this.value = value.intern();
        } else {
            this.value = "";
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof InternedString && this.value.equals(((InternedString) other).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
