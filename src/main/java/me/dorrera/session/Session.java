/*
 * Groups a static Observer reference, a mutable two-flag holder, and gender and environment enums.
 */
package me.dorrera.session;

public final class Session{ public static Observer observer; public static final class Flags {
    public boolean debug;
    public boolean enabled;
 } public enum Gender2 {
        MALE,
        FEMALE,
    } public enum Environment {
        PROD,
        STAGING,
    }; }
