/*
 * Adds nothing to NetworkChangeListener; implementers get the same added and removed callbacks.
 */
package me.dorrera.f.model;

public interface NetworkChangeObserver extends NetworkChangeListener {

}
