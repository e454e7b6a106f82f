package me.dorrera.androidApp;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.mapboxsdk.Mapbox;

import timber.log.Timber;

public final class DorreraApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Planted first in onCreate so log calls made during the rest of startup already reach the
        // tree.
        Timber.plant(new ErrorReportingTree());

        // Mapbox needs its access token before any map view is created, and the Application runs
        // before every activity.
        Mapbox.getInstance(this, getString(R.string.mapbox_token));
    }


    /**
     * Forwards only warnings and errors to Crashlytics. Every other priority is dropped.
     */
    public static final class ErrorReportingTree extends Timber.Tree {
        @Override
        public void log(int priority, String tag, String message, Throwable throwable) {
            String level;

            switch (priority) {
                case Log.ERROR:
                    level = "E";
                    break;
                case Log.WARN:
                    level = "W";
                    break;
                default:
                    // Verbose, debug, info and assert priorities return here without touching
                    // Crashlytics.
                    return;
            }

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Example: WARN with tag "Map" and message "slow" gives "W/Map: slow".
            String line = level + "/" + tag + ": " + message;
            crashlytics.log(line);

            //check if we need to report a caught exception
            if (throwable != null) {
                crashlytics.recordException(throwable);
            }
        }
    }
}
