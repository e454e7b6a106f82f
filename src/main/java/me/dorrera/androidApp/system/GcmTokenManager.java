/*
 * Gets a GCM registration token from InstanceID for the sender id in the gcm_defaultSenderId
 * string resource. It stores the token in the private "pref_token" preferences as "tk", with its
 * save time in "ts". refreshToken stores whatever the fetch returned, so a failed fetch clears
 * both keys. deleteToken2 clears the keys and then asks InstanceID to delete the token.
 */
package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.R;

public final class GcmTokenManager {
    /**
     * Eighteen days: 18 × 86,400,000 = 1,555,200,000 ms.
     */
    static final long TOKEN_MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(18);
    final SharedPreferences prefs;
    private final Context context;

    private GcmTokenManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("pref_token", Context.MODE_PRIVATE);
    }

    public static GcmTokenManager create(Context context) {
        return new GcmTokenManager(context);
    }

    /**
     * A null token removes both keys together, so "tk" and "ts" are written or removed as a pair.
     */
    private void storeToken(String token) {
        if (token == null) {
            this.prefs.edit().remove("tk").remove("ts").apply();
        } else {
            this.prefs.edit().putString("tk", token).putLong("ts", System.currentTimeMillis()).apply();
        }
    }

    public final String refreshToken() {
        String token = null;
        try {
            String gcmSenderId = this.context.getString(R.string.gcm_defaultSenderId);
            InstanceID instanceID = InstanceID.getInstance(this.context);
            token = instanceID.getToken(gcmSenderId, "GCM", null);
            (new Object[1])[0] = token;
        } catch (Exception exception) {
            Logger.e(exception, "failed to refresh gcm token");
        }

        // After any exception the token is still null, so the saved token is wiped instead of left
        // stale, and null is returned.
        this.storeToken(token);
        return token;
    }

    public final void deleteToken2() {
        // The local keys go first, so they are gone even when the InstanceID delete below throws.
        this.storeToken((String)null);
        try {
            String gcmSenderId = this.context.getString(R.string.gcm_defaultSenderId);
            InstanceID instanceID = InstanceID.getInstance(this.context);
            instanceID.deleteToken(gcmSenderId, "GCM");
        } catch (Exception exception) {
            Logger.e(exception, "failed to delete gcm token");
        }
    }
}
