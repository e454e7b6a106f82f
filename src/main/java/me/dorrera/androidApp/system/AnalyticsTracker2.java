package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dorrera.util.AppContexts;

/**
 * Lazily created singleton. The static locationSent flag spares PrivacyPopupListener repeated
 * preference reads within one process.
 */
public final class AnalyticsTracker2 {
    private static final Object LOCK = new Object();
    static boolean locationSent;
    private static AnalyticsTracker2 instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private AnalyticsTracker2(Context context) {
        this.appContext = AppContexts.getApplication(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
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

}
