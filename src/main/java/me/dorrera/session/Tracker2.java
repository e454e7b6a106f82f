/*
 * Declares an empty interface with no methods to implement.
 */
package me.dorrera.session;

public interface Tracker2 {
}
