/*
 * Turns WifiController callbacks into Facebook app events. connect logs "track_ok", and setEnabled
 * logs whether the privacy popup was accepted or denied. disconnect logs "location_send" at most
 * once while its preference flag stays set.
 */
package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;

import me.dorrera.service.api.WifiController;

public final class PrivacyPopupListener implements WifiController {

    final AnalyticsTracker2 tracker;
    final Context context;

    public PrivacyPopupListener(AnalyticsTracker2 tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void connect() {
        AppEventsLogger.newLogger(context).logEvent("track_ok", null);
    }

    @Override
    public final void disconnect() {
        // The static flag skips the preference read for the rest of the process. The stored flag
        // keeps the event from being sent again in a later process.
        if (!AnalyticsTracker2.locationSent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean("location_send_sdk_dorrera", false)) {
                AppEventsLogger.newLogger(context).logEvent("location_send", null);
                prefs.edit().putBoolean("location_send_sdk_dorrera", true).apply();
                AnalyticsTracker2.locationSent = true;
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(context);
        if (enabled) {
            facebookLogger.logEvent("accept_privacy_popup", null);
        } else {
            facebookLogger.logEvent("deny_privacy_popup", null);
        }
    }
}
