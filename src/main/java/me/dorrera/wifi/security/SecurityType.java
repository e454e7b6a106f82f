/*
 * The four security kinds a network can use: open, WEP, EAP and PSK.
 */
package me.dorrera.wifi.security;

public enum SecurityType {
    OPEN,
    WEP,
    EAP,
    PSK
}
