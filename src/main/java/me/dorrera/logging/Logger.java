/*
 * Writes log messages to the Android log and, while remote forwarding is on, also posts each one
 * as a timestamped LogEntry event on the default EventBus. A static verbosity threshold gates
 * every call: error and info write at INFO or DEBUG, debug writes only at DEBUG, and nothing is
 * written at NONE. The threshold and the forwarding flag are shared static state that start at
 * INFO and off.
 */
package me.dorrera.logging;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {

    // Log severities
    public enum Severity {
        INFO, DEBUG, ERROR
    }

    // Log verbosities
    public enum Verbosity {
        NONE, INFO, DEBUG
    }

    // Immutable bus event around a log entry
    public static final class LogEntry {
        public final String timestamp;
        public final String tag;
        public final Severity level;
        public final String message;

        public LogEntry(final String timestamp, final String tag, final Severity level, final String message) {
            this.timestamp = timestamp;
            this.tag = tag;
            this.level = level;
            this.message = message;
        }

        @Override
        public final String toString() {
            // Formats each entry, in the format:
            // %timestamp% %tag%: %message%
            return String.format("%s %s: %s", this.timestamp, this.tag, this.message);
        }
    }

    /**
     * Starts false, so no LogEntry reaches the bus unless this is switched on.
     */
    private static boolean remoteEnabled = false;
    private static Verbosity threshold = Verbosity.INFO;

    /**
     * Builds a new SimpleDateFormat per call; the stamp is local time, year-month-day with a
     * 24-hour clock.
     */
    private static String timestamp() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static void error(final String tag, final String message) {
        // Relies on declaration order NONE, INFO, DEBUG: errors pass at both INFO and DEBUG, so
        // only NONE silences them.
        if (threshold.ordinal() >= Verbosity.INFO.ordinal()) {
            Log.e(tag, message);
            if (remoteEnabled) {
                EventBus.getDefault().post(new LogEntry(timestamp(), tag, Severity.ERROR, message));
            }
        }
    }

    public static void info(final String tag, final String message) {
        if (threshold.ordinal() >= Verbosity.INFO.ordinal()) {
            Log.i(tag, message);
            if (remoteEnabled) {
                EventBus.getDefault().post(new LogEntry(timestamp(), tag, Severity.INFO, message));
            }
        }
    }

    public static void debug(final String tag, final String message) {
        // DEBUG is the highest ordinal, so the default INFO threshold drops these messages.
        if (threshold.ordinal() >= Verbosity.DEBUG.ordinal()) {
            Log.d(tag, message);
            if (remoteEnabled) {
                EventBus.getDefault().post(new LogEntry(timestamp(), tag, Severity.DEBUG, message));
            }
        }
    }
}
