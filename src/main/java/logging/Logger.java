package logging;

import timber.log.Timber;

/**
 * The old app's log calls, handed on to Timber.
 */
public final class Logger {
    private Logger() {
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static Timber.Tree tag(String tag) {
        return Timber.tag(tag);
    }
}
