package me.dorrera.androidApp;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;
import com.mapbox.mapboxsdk.Mapbox;

import j.e.e.s.f.g.f;
import j.e.e.s.f.g.g_2;
import j.e.e.s.f.g.r_2;
import j.e.e.s.f.g.s_2;
import j.e.e.s.f.g.t;
import j.e.e.s.f.g.y;

import java.util.Date;
import java.util.Objects;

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

            Firebase crashlytics = Firebase.INSTANCE;
            FirebaseCrashlytics component = j.e.b.d.a.I(crashlytics);
            // Example: WARN with tag "Map" and message "slow" gives "W/Map: slow".
            String line = level + "/" + tag + ": " + message;

            y core = component.a;
            Objects.requireNonNull(core);
            long elapsed = System.currentTimeMillis() - core.c;
            r_2 handler = core.f;
            handler.e.b(new s_2(handler, elapsed, line));

            //check if we need to report a caught exception
            if (throwable != null) {
                r_2 reporter = j.e.b.d.a.I(crashlytics).a.f;
                Thread thread = Thread.currentThread();
                Objects.requireNonNull(reporter);
                // The date and thread are captured now, at log time, and passed into the queued
                // task.
                Date date = new Date();
                f queue = reporter.e;
                t task = new t(reporter, date, throwable, thread);
                queue.b(new g_2(queue, task));
            }
        }
    }
}
