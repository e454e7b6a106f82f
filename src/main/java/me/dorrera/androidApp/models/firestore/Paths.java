package me.dorrera.androidApp.models.firestore;

import com.google.firebase.firestore.FirebaseFirestore;

import j.e.b.d.a;
import j.e.e.d;
import j.e.e.y.c0.g0;
import j.e.e.y.c0.u;
import j.e.e.y.g_2;
import j.e.e.y.m_2;
import j.e.e.y.n_2;

import java.util.Objects;

import n.p.c.i_2;

/**
 * Singleton that builds Firestore references for user data, laid out as user/{uid} with private
 * and public subcollections under each user document.
 */
public final class Paths {

    public static final Paths INSTANCE;
    private static final String USER = "user";
    public static final String USER_PRIVATE = "private";
    public static final String USER_PUBLIC = "public";

    /**
     * Returns user/{uid}. A uid containing slashes adds segments, and an odd total such as "a/b"
     * (user/a/b) throws IllegalArgumentException.
     */
    public final g_2 getUser(String uid) {
        i_2.e(uid, "uid");
        d app = d.c();
        a.p(app, "Provided FirebaseApp must not be null.");
        app.a();
        n_2 component = app.d_4.a(n_2.class);
        a.p(component, "Firestore component is not present.");
        FirebaseFirestore firestore;
        // The lookup and insert share the component lock, so concurrent callers get one
        // "(default)" instance.
        synchronized (component) {
            firestore = component.a.get("(default)");
            if (firestore == null) {
                firestore = FirebaseFirestore.a(component.c, component.b, component.d, "(default)", component, component.e);
                component.a.put("(default)", firestore);
            }
        }
        i_2.b(firestore, "FirebaseFirestore.getInstance()");
        a.p(USER, "Provided collection path must not be null.");
        // The Firestore client is built lazily on first use
        if (firestore.h == null) {
            synchronized (firestore.b) {
                // Checked again inside the lock so two threads racing past the first check do not
                // both build the client.
                if (firestore.h == null) {
                    m_2 settings = firestore.g;
                    j.e.e.y.c0.g_2 databaseInfo = new j.e.e.y.c0.g_2(firestore.b, firestore.c, settings.a_4, settings.b);
                    firestore.h = new u(firestore.a_4, databaseInfo, settings, firestore.d, firestore.e, firestore.i);
                }
            }
        }
        j.e.e.y.e0.n_2 collectionPath = j.e.e.y.e0.n_2.D(USER);
        g0 query = g0.a(collectionPath);
        Objects.requireNonNull(query);
        Objects.requireNonNull(firestore);
        // "user" has one segment, so this passes unless USER becomes an even-segment path.
        if (collectionPath.z() % 2 != 1) {
            throw new IllegalArgumentException(j.a.b.a.a.u("Invalid collection reference. Collection references must have an odd number of segments, but ")
                    .append(collectionPath.j()).append(" has ").append(collectionPath.z()).toString());
        }
        a.p(uid, "Provided document path must not be null.");
        j.e.e.y.e0.n_2 documentPath = (j.e.e.y.e0.n_2) query.e.d(j.e.e.y.e0.n_2.D(uid));
        if (documentPath.z() % 2 != 0) {
            throw new IllegalArgumentException(j.a.b.a.a.u("Invalid document reference. Document references must have an even number of segments, but ")
                    .append(documentPath.j()).append(" has ").append(documentPath.z()).toString());
        }
        g_2 documentRef = new g_2(new j.e.e.y.e0.g_2(documentPath), firestore);
        i_2.d(documentRef, "Firebase.firestore.collection(USER).document(uid)");
        return documentRef;
    }

    /**
     * Path is user/{uid}/private/{uid}, and the uid is reused as the subcollection document id.
     */
    public final g_2 getUserPrivate(String uid) {
        i_2.e(uid, "uid");
        g_2 documentRef = getUser(uid).b(USER_PRIVATE).a(uid);
        i_2.d(documentRef, "getUser(uid).collection(\u2026ER_PRIVATE).document(uid)");
        return documentRef;
    }

    /**
     * Same layout as getUserPrivate, under "public".
     */
    public final g_2 getUserPublic(String uid) {
        i_2.e(uid, "uid");
        g_2 documentRef = getUser(uid).b(USER_PUBLIC).a(uid);
        i_2.d(documentRef, "getUser(uid).collection(USER_PUBLIC).document(uid)");
        return documentRef;
    }

    private Paths() {
    }

    static {
        INSTANCE = new Paths();
    }
}
