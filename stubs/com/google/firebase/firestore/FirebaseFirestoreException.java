package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Stands in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase:firebase-firestore
 * is not served by the registry), with the codes the in-memory stand-in raises.
 */
public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
