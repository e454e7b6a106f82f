package com.dallero.advertiser.sdk;

/**
 * Log lines of the campaign SDK, under the name of the class that logs them.
 */
public final class Logger {
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void info(String message) {
        logging.Logger.tag(name).i(message);
    }

    public void warn(String message) {
        logging.Logger.tag(name).w(message);
    }

    public void error(String message, Throwable t) {
        logging.Logger.tag(name).e(t, message);
    }
}
