/*
 * Forwards error and warning messages, with or without a throwable, unchanged to the matching
 * Logger methods.
 */
package logging.core;

import logging.Logger;

public final class Logs {
    private Logs() {
    }

    public static void e( Throwable t, String message ) {
        Logger.e(t, message);
    }

    public static void w( String message ) {
        Logger.w(message);
    }

    public static void w( Throwable t, String message ) {
        Logger.w(t, message);
    }
}
