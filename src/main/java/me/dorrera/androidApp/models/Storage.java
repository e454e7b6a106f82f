/*
 * Holds two Firebase Storage references, to the place_pictures and profile_pictures paths of the
 * default Firebase Storage instance. Both are built once when the class initializes and are handed
 * out through the singleton's getters.
 */
package me.dorrera.androidApp.models;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.ktx.StorageKt;

public final class Storage {

    public static final Storage INSTANCE = new Storage();

    private static final StorageReference placePicturesRef = StorageKt.getStorage(Firebase.INSTANCE).getReference("place_pictures");

    private static final StorageReference profilePicturesRef = StorageKt.getStorage(Firebase.INSTANCE).getReference("profile_pictures");

    private Storage() {
        // singleton
    }

    public final StorageReference getPlacePicturesRef() {
        return placePicturesRef;
    }

    public final StorageReference getProfilePicturesRef() {
        return profilePicturesRef;
    }
}
