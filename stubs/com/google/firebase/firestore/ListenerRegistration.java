package com.google.firebase.firestore;

/**
 * Stands in for Cloud Firestore's ListenerRegistration (com.google.firebase:firebase-firestore is
 * not served by the registry): remove() stops the listener's snapshots.
 */
public interface ListenerRegistration {
    void remove();
}
