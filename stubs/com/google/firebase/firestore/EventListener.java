package com.google.firebase.firestore;

/**
 * Stands in for Cloud Firestore's EventListener (com.google.firebase:firebase-firestore is not
 * served by the registry): receives each new snapshot, or the error that ended the listening.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
