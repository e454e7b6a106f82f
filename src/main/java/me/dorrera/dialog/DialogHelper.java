/*
 * Declares an empty final class with no fields or methods.
 */
package me.dorrera.dialog;

public final class DialogHelper {
}
