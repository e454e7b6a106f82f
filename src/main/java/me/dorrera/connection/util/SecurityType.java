package me.dorrera.connection.util;

/**
 * Security scheme types
 *
 */
public enum SecurityType {
    /**
     * NetworkKey depends on the declaration order through ordinal().
     */
    OPEN, WEP, EAP, PSK
}
