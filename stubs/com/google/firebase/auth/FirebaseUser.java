package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's signed-in user (firebase-auth is not served): the uid
 * of the account that signed in through the app's sign-in screen.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
