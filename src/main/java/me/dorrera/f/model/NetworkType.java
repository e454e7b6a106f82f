package me.dorrera.f.model;

/**
 * NetworkStatus2.statusOf maps each value to a default status used before testing.
 */
public enum NetworkType {
    CLOSED_SHARED,              // Closed network with shared password
    CLOSED_SAVED,               // Saved closed network with its own password
    OPEN,                       // Open network
    CLOSED_NO_PASSWORD,         // Closed network with no appropriate password
    CLOSED_NOT_HANDLED;         // Closed, not handled by the SDK
}
