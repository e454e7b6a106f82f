package com.google.firebase.storage;

/**
 * Stands in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage is not
 * served by the registry): the default bucket, as the root of the references the code builds.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * location is a path from the bucket root, e.g. "profile_pictures".
     */
    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
