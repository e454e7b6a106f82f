package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for Cloud Firestore's @IgnoreExtraProperties (com.google.firebase:firebase-firestore is
 * not served by the registry). Document fields without a matching property are skipped when the
 * class is read; the stand-in skips them for every class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
