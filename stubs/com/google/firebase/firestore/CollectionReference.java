package com.google.firebase.firestore;

/**
 * Stands in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore is not
 * served by the registry). A collection path has an odd number of segments.
 */
public class CollectionReference {

    private final FirebaseFirestore firestore;

    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        if (path.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + path + " has " + path.split("/").length);
        }
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
