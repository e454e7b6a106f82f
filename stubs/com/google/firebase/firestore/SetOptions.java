package com.google.firebase.firestore;

/**
 * Stands in for Cloud Firestore's SetOptions (com.google.firebase:firebase-firestore is not served
 * by the registry). With merge() a set keeps the document's other fields and merges nested maps
 * into the stored ones; without options it replaces the document.
 */
public final class SetOptions {

    private static final SetOptions MERGE_ALL_FIELDS = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE_ALL_FIELDS;
    }
}
