package com.dallero.advertiser.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Hands out the logger of a class of the campaign SDK; the broadcast being handled is logged
 * with it.
 */
public final class LoggerFactory {
    public static Logger getLogger(Context context, String name, Intent intent) {
        Logger logger = new Logger(name);
        logger.info("Received " + intent);
        return logger;
    }
}
