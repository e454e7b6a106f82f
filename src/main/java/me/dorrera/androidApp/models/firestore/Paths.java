/*
 * Builds Firestore document references for a user's data without reading or writing anything.
 * getUser gives the user's root document, and the private and public getters each add one
 * subcollection level under it. The class is a singleton reached through INSTANCE.
 */
package me.dorrera.androidApp.models.firestore;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.jvm.internal.Intrinsics;

public final class Paths {

    public static final Paths INSTANCE;
    private static final String USER = "user";
    public static final String USER_PRIVATE = "private";
    public static final String USER_PUBLIC = "public";

    public final DocumentReference getUser(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        // Uses the default Firestore instance, so for uid "abc" the result points at user/abc.
        DocumentReference documentRef = FirebaseFirestore.getInstance().collection(USER).document(uid);
        Intrinsics.checkNotNullExpressionValue(documentRef, "Firebase.firestore.collection(USER).document(uid)");
        return documentRef;
    }

    public final DocumentReference getUserPrivate(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        // The uid is used again as the child document id, so uid "abc" gives user/abc/private/abc;
        // getUserPublic follows the same pattern with "public".
        DocumentReference documentRef = getUser(uid).collection(USER_PRIVATE).document(uid);
        Intrinsics.checkNotNullExpressionValue(documentRef, "getUser(uid).collection(\u2026ER_PRIVATE).document(uid)");
        return documentRef;
    }

    public final DocumentReference getUserPublic(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        DocumentReference documentRef = getUser(uid).collection(USER_PUBLIC).document(uid);
        Intrinsics.checkNotNullExpressionValue(documentRef, "getUser(uid).collection(USER_PUBLIC).document(uid)");
        return documentRef;
    }

    private Paths() {
    }

    static {
        // The private constructor means this is the only instance.
        INSTANCE = new Paths();
    }
}
