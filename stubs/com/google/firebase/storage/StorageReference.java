package com.google.firebase.storage;

/**
 * Stands in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage is not
 * served by the registry): a path in the bucket. References to the same path are equal, as Glide
 * needs of the models it caches by.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
