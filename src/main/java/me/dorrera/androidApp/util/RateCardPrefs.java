/*
 * Records the latest rate-card event: the event code, the wall-clock time in milliseconds and the
 * current version code are stored together in the default shared preferences and written
 * asynchronously by apply().
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class RateCardPrefs {

    public static void save(Context context, int event) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putInt("rate_card_last_e", event)
                .putLong("rate_card_last_ts", System.currentTimeMillis())
                .putInt("rate_card_last_v", AppInfo.current.versionCode)
                .apply();
    }
}
