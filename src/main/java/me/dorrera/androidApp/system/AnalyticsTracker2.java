package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.dorrera.util.AppContexts;

/**
 * Lazily created singleton. The static locationSent flag spares PrivacyPopupListener repeated
 * preference reads within one process. Events go to Firebase Analytics.
 */
public final class AnalyticsTracker2 {
    private static final Object LOCK = new Object();
    static boolean locationSent;
    private static AnalyticsTracker2 instance;
    private final Context appContext;
    private final SharedPreferences prefs;
    public final FirebaseAnalytics tracker;

    private AnalyticsTracker2(Context context) {
        this.appContext = AppContexts.getApplication(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.tracker = FirebaseAnalytics.getInstance(this.appContext);
    }

    /**
     * A null context throws even once the instance exists. Contexts after the first are ignored.
     */
    public static AnalyticsTracker2 getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AnalyticsTracker2(context);
                }
                return instance;
            }
        }
    }

    /**
     * The category names the event; screen, action, label and value go along as its parameters.
     * A null screen or label is left out.
     */
    public final void sendEvent(String screen, String category, String action, String label, long value) {
        Bundle params = new Bundle();
        if (screen != null) {
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        }
        params.putString("action", action);
        if (label != null) {
            params.putString("label", label);
        }
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        this.tracker.logEvent(category, params);
    }
}
