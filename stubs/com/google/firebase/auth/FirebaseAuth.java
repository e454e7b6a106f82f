package com.google.firebase.auth;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import me.dorrera.androidApp.data.DorreraUser;

/**
 * Stands in for Firebase Authentication (com.google.firebase:firebase-auth, not served), with the
 * members the app calls. The signed-in user is the account that signed in through the app's
 * sign-in screen (Google or Facebook) and is kept as the app's DorreraUser; its user id is the uid.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        if (!DorreraUser.isLoggedIn(context)) {
            return null;
        }
        return new FirebaseUser(DorreraUser.getCached(context).userId);
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * Like the real one, the listener hears the current state at once. Signing in or out happens
     * in the app's own screens, not here, so there is no later change to report: a listener added
     * again (as the session does whenever a screen comes back) reads the state anew.
     */
    public void addAuthStateListener(AuthStateListener listener) {
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
    }
}
