package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for Cloud Firestore's @DocumentId (com.google.firebase:firebase-firestore is not
 * served by the registry). The marked String property receives the document id when a snapshot is
 * read with toObject, and is left out when the object is written.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DocumentId {
}
