/*
 * Keeps the SDK's identifiers in static caches backed by the SDK's shared preferences: a device id
 * derived from ANDROID_ID or the build serial, the advertising id with its limit-tracking flag,
 * and version info. storeDeviceId and the AsyncTask started by fetchAdvertisingId write only to
 * preferences, while the getters load preferences lazily into the static fields. A value written
 * after a getter has cached it is therefore not seen until that cache is cleared, as reset does
 * for the device id. The getters and the task take their context from SdkSettings.
 */
package me.dorrera.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import me.dorrera.logging.Logger;

public final class SdkIdentity {

    private static String deviceId;
    private static String adsId;
    private static Boolean adsLimit;
    /**
     * Set before the package lookup, so initSdkInfo runs once per process even when that lookup
     * fails.
     */
    private static boolean initialized;
    private static String sdkVersionName = "1.1.0";
    private static int sdkVersionCode = 1;
    private static SdkInfo sdkInfo;

    public static String getDeviceId() {
        // A null read from preferences is not cached, so each call reads again until storeDeviceId
        // has written an id.
        if (deviceId != null) {
            return deviceId;
        }
        Context context = SdkSettings.getContext();
        int privateMode = Context.MODE_PRIVATE;
        SharedPreferences prefs = context.getSharedPreferences(SdkSettings.getPrefsName(context), privateMode);
        deviceId = prefs.getString("me.dorrera.sdk.deviceId", null);
        return deviceId;
    }

    @SuppressLint("PackageManagerGetSignatures")
    static void initSdkInfo(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (initialized) {
            return;
        }
        initialized = true;
        String packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("SDKinfo", "app not installed?" + e);
        }
        // When the package is not found, sdkInfo stays null for the rest of the process, because
        // initialized blocks a second attempt.
        if (packageInfo != null) {
            sdkInfo = new SdkInfo(sdkVersionCode, sdkVersionName);
        }
    }

    public static void fetchAdvertisingId() {
        new AdvertisingIdTask().execute();
    }

    static void storeDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A missing or empty ANDROID_ID falls back to the build serial.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Build.SERIAL;
        }
        /*
         * get a UUID based on the chosen androidId; in the unlikely eventuality
         * we cannot get any, a random UUID is generated instead
         */
        UUID uuid = androidId.isEmpty() ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes());
        // nameUUIDFromBytes is a name-based hash, so storing again from the same source string
        // writes the same id; only the random fallback yields a new one.
        String deviceId = uuid.toString();
        int privateMode = Context.MODE_PRIVATE;
        SharedPreferences.Editor edit = context.getSharedPreferences(SdkSettings.getPrefsName(context), privateMode).edit();
        edit.putString("me.dorrera.sdk.deviceId", deviceId);
        // The static deviceId is a separate local here, so getDeviceId keeps returning any cached
        // value until reset clears it.
        edit.apply();
    }

    /**
     * Drops the cached id and stores the device id again, as a new SDK key needs.
     */
    static void reset(Context context) {
        deviceId = null;
        storeDeviceId(context);
    }

    private static final class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
        /**
         * These fields shadow the outer static ones, so the fetched values reach getAdsId and
         * isAdsLimited only through preferences.
         */
        String adsId;
        boolean adsLimit;

        private Void fetchAdvertisingInfo() {
            try {
                Context context = SdkSettings.getContext();
                adsId = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        .getId();
                adsLimit = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected final Void doInBackground(Void... params) {
            return fetchAdvertisingInfo();
        }

        /**
         * Runs on the main thread after the background fetch and stores whatever was obtained,
         * including null and false when the fetch threw.
         */
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            Context ctx = SdkSettings.getContext();
            SharedPreferences.Editor edit = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE).edit();
            edit.putString("me.dorrera.sdk.adsID", adsId);
            edit.putBoolean("me.dorrera.sdk.adsLIMIT", adsLimit);
            edit.apply();
        }
    }

    // Ensure we only return an application context
    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    public static String getAdsId() {
        // An empty cached id, which is what is cached when nothing is stored, causes a fresh
        // preference read on every call, so a later completed fetch is picked up.
        if (adsId != null) {
            if (!adsId.isEmpty()) {
                return adsId;
            }
        }
        Context ctx = SdkSettings.getContext();
        SharedPreferences prefs = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE);
        SdkIdentity.adsId = prefs.getString("me.dorrera.sdk.adsID", null);
        // The limit flag is reloaded together with the id, so isAdsLimited also sees the newer
        // value.
        SdkIdentity.adsLimit = prefs.getBoolean("me.dorrera.sdk.adsLIMIT", false);
        if (adsId == null) {
            adsId = "";
        }
        return adsId;
    }

    public static boolean isAdsLimited() {
        // Once loaded, the flag is never read from preferences again here; only getAdsId refreshes
        // it.
        if (adsLimit != null) {
            return adsLimit;
        }
        Context context = SdkSettings.getContext();
        SharedPreferences prefs = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        adsId = prefs.getString("me.dorrera.sdk.adsID", null);
        adsLimit = prefs.getBoolean("me.dorrera.sdk.adsLIMIT", false);

        return adsLimit;
    }

    /*
     * Data Transfer Objects
     */

    public static final class SdkInfo {
        final int versionCode;
        public final String versionName;

        /**
         * Only initSdkInfo creates an instance, so getSdkInfo returns null until it has succeeded.
         */
        private SdkInfo(int code, String name) {
            versionCode = code;
            versionName = name;
        }
    }

    public static SdkInfo getSdkInfo() {
        return sdkInfo;
    }
}
