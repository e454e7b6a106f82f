package com.google.firebase.storage.ktx;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Stands in for firebase-storage-ktx's Firebase.storage extension (not served by the registry), as
 * Java sees it: StorageKt.getStorage(Firebase.INSTANCE).
 */
public final class StorageKt {

    private StorageKt() {
    }

    public static FirebaseStorage getStorage(Firebase receiver) {
        return FirebaseStorage.getInstance();
    }
}
