/*
 * Enumerates two theme choices, LIGHT and DARK, carrying no other data.
 */
package me.dorrera.dialog;

public enum ThemeMode {
    LIGHT,
    DARK
}
