package com.dallero.advertiser.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * One received broadcast with the context and logger that handle it.
 */
public final class BroadcastEvent {
    public final Context context;
    public final Intent intent;
    public final Logger logger;

    public BroadcastEvent(Context context, Intent intent, Logger logger) {
        this.context = context;
        this.intent = intent;
        this.logger = logger;
    }
}
